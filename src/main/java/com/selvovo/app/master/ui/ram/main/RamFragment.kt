/*
 * Shows the device's memory use: a three-column grid of top apps and two animated arcs with total,
 * free and used memory text. The app list is observed once, when the view is ready. Memory figures
 * are loaded again on every resume, so returning to the screen refreshes them. Each observer is
 * bound to the view lifecycle, which keeps its updates from touching views that have been
 * destroyed. Tapping an app, the manage label or the more label all navigate to the same details
 * destination.
 */
package com.selvovo.app.master.ui.ram.main

import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.lzyzsd.circleprogress.ArcProgress
import com.selvovo.app.master.AppItem
import com.selvovo.app.master.AppListAdapter
import com.selvovo.app.master.BaseFragment
import com.selvovo.app.master.SpaceStats
import com.selvovo.app.master.DeviceInfo
import com.selvovo.app.master.RamDirections
import com.selvovo.app.master.R
import com.selvovo.app.master.TopAppsViewModel
import com.selvovo.app.master.ViewAnimations
import com.selvovo.app.master.ViewIds
import java.util.Locale

class RamFragment() : BaseFragment<TopAppsViewModel>() {

    private val layoutId = R.layout.fragment_ram
    /**
     * Scoped to this fragment through viewModels(), so it survives configuration changes but not
     * the fragment itself.
     */
    private val viewModel: TopAppsViewModel by viewModels()
    /**
     * Late-initialised in onViewReady; the list observer and grid use it after that point.
     */
    private lateinit var appsAdapter: AppListAdapter

    override fun getLayoutId(): Int = layoutId

    override fun onViewReady() {
        // Apps grid setup
        val appsList = requireView().findViewById<RecyclerView>(ViewIds.DialogIds.main_apps_list)
        appsList.layoutManager = GridLayoutManager(requireContext(), 3)
        appsAdapter = AppListAdapter(
            requireContext(),
            object : AppListAdapter.OnAppClickListener {
                override fun onAppClick() {
                    findNavController().navigate(RamDirections.actionRamToDetails())
                }
            },
        )

        val appsObserver = Observer<List<AppItem>?> { list ->
            if (list != null) {
                // Replaces the adapter's items wholesale; a null emission leaves the grid showing
                // its previous list.
                appsAdapter.items.clear()
                appsAdapter.items.addAll(list)
                appsAdapter.notifyDataSetChanged()
            }
        }
        // Handing over viewLifecycleOwner stops delivery once the fragment's view is gone.
        viewModel.loadTopApps(viewLifecycleOwner, appsObserver)
        appsList.adapter = appsAdapter

        // Navigation buttons
        val ramManage = requireView().findViewById<TextView>(ViewIds.DialogIds.ram_manage)
        ramManage.setOnClickListener {
            findNavController().navigate(RamDirections.actionRamToDetails())
        }
        val ramMore = requireView().findViewById<TextView>(ViewIds.DialogIds.ram_more)
        ramMore.setOnClickListener {
            findNavController().navigate(RamDirections.actionRamToDetails())
        }
    }

    override fun onResume() {
        super.onResume()
        // Memory info updates
        val memoryObserver = Observer<SpaceStats?> { sizes ->
            if (sizes != null) {
                // Update arc progress bars
                updateProgressArcs(sizes.percent)

                // Update animated text with ViewAnimations
                val ramSize = DeviceInfo.formatFileSize(sizes.totalSpace, 1)
                val ramSizeView = requireView().findViewById<TextView>(ViewIds.DialogIds.ram_size)
                // formatFileSize returns a pair: the number is animated and the unit is appended
                // as the suffix. Total memory is formatted with one decimal; free and used memory
                // use none.
                ViewAnimations.animateText(ramSizeView, ramSize.first.toFloat(), suffix = ramSize.second)
                updateMemoryText(
                    sizes.freeSpace, 
                    ViewIds.DialogIds.free_space
                )
                updateMemoryText(
                    sizes.usedSpace, 
                    ViewIds.DialogIds.used_space
                )
            }
        }
        // Runs on every resume, not once, so the arcs and text refresh each time the screen comes
        // back.
        viewModel.loadMemoryInfo(viewLifecycleOwner, memoryObserver)
    }

    // Update the animated text with memory values
    private fun updateMemoryText(value: Long, viewId: Int) {
        val view = requireView().findViewById<TextView>(viewId)
        val formatted = DeviceInfo.formatFileSize(value, 0)
        // Unlike the total size, the unit here is lowercased using the default locale.
        ViewAnimations.animateText(view, formatted.first.toFloat(), 1, formatted.second.lowercase(Locale.getDefault()))
    }

    // Update progress arcs; the main arc shows the complement of the given percent
    private fun updateProgressArcs(ramPercent: Int) {
        // For ramPercent 30, this gives 100 − 30 − 9 = 61. For 95, it gives −4, which is raised to
        // 6. For 2, it gives 89, which is capped at 85.
        val adjustedPercentRam = (100 - ramPercent - 9).let {
            when {
                it < 6 -> 6
                it > 85 -> 85
                else -> it
            }
        }
        // The secondary arc gets ramPercent itself, limited to the range 6..85, so 2 shows as 6
        // and 95 shows as 85.
        val adjustedPercentUsed = ramPercent.let {
            when {
                it < 6 -> 6
                it > 85 -> 85
                else -> it
            }
        }
        // The arc's current progress is passed as the start value, so the animation moves from
        // what is shown now to the new value.
        ViewAnimations.animateArc(
            requireView().findViewById(ViewIds.DialogIds.progress_main), 
            requireView().findViewById<ArcProgress>(ViewIds.DialogIds.progress_main).progress, 
            adjustedPercentRam
        )
        ViewAnimations.animateArc(
            requireView().findViewById(ViewIds.DialogIds.progress_secondary), 
            requireView().findViewById<ArcProgress>(ViewIds.DialogIds.progress_secondary).progress, 
            adjustedPercentUsed
        )
    }
}
