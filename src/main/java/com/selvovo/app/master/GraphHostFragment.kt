/*
 * Hosts a NavHostFragment from its own layout and installs the navigation graph whose id was
 * passed through newInstance. The id is read from arguments in onCreate and applied in
 * onViewCreated, so each view creation sets the graph again.
 */
package com.selvovo.app.master

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

class GraphHostFragment : Fragment() {

    private lateinit var navController: NavController
    private var graphId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays null when the fragment was created without arguments, and then no graph is set.
        graphId = arguments?.getInt(KEY_GRAPH_ID)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_nav_host, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val host =
            childFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navController = host.navController

        // Inflate and set the graph for this instance
        graphId?.let { id ->
            val navGraph = navController.navInflater.inflate(id)
            navController.graph = navGraph
        }
    }

    companion object Factory {
        private const val KEY_GRAPH_ID = "graph_id"
        fun newInstance(graphId: Int) = GraphHostFragment().apply {
            // Keeping the id in arguments lets it survive recreation of the fragment by the
            // system.
            arguments = Bundle().apply { putInt(KEY_GRAPH_ID, graphId) }
        }
    }
}
