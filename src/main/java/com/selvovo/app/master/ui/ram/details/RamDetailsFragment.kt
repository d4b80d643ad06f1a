/*
 * Shows the loaded apps in a three-column grid and lets the user select some. After the user
 * confirms, it starts cleaning with timed progress animations and then navigates to the finish
 * screen. The view model delivers the list through an observer, which fills the adapter and
 * animates the total size. The adapter reports selection changes through a Listener that rewrites
 * the selected-size label and the clean button text. On confirm, the same selection is passed to
 * cleanApps and also sets how long both animations run.
 */
package com.selvovo.app.master.ui.ram.details

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvovo.app.master.AppSquareAdapter
import com.selvovo.app.master.AppsViewModel
import com.selvovo.app.master.BaseFragment
import com.selvovo.app.master.ConfirmListener
import com.selvovo.app.master.DeviceInfo
import com.selvovo.app.master.Listener
import com.selvovo.app.master.RamDirections
import com.selvovo.app.master.R
import com.selvovo.app.master.StorageConfirmationDialog
import com.selvovo.app.master.ViewAnimations
import com.selvovo.app.master.ViewIds
import java.util.Locale

class RamDetailsFragment : BaseFragment<AppsViewModel>() {

    private val layoutRes = R.layout.fragment_ram_details
    val viewModel: AppsViewModel by viewModels()
    /**
     * Assigned later in onViewReady than the clean button's listener, which reads it only when
     * clicked, by which time it has been set.
     */
    private lateinit var appsAdapter: AppSquareAdapter

    override fun getLayoutId(): Int {
        return layoutRes
    }

    override fun onViewReady() {
        val closePanelButton = requireView().findViewById<View>(ViewIds.Ids.back_button)
        closePanelButton.setOnClickListener {
            findNavController().navigateUp()
        }

        requireView().findViewById<TextView>(ViewIds.Ids.clean_button)
            .setOnClickListener {

                StorageConfirmationDialog.show(requireActivity(), object : ConfirmListener {
                    override fun onConfirm() {
                        // Swaps the selection UI for the deleting UI: the clean button and the
                        // selection group are hidden, and the deleting group is shown.
                        val clean = requireView().findViewById<TextView>(ViewIds.Ids.clean_button)
                        clean.visibility = View.GONE
                        val selectionGroup = requireView().findViewById<Group>(ViewIds.Ids.selection_group)
                        selectionGroup.visibility = View.GONE
                        val deletingGroup = requireView().findViewById<Group>(ViewIds.Ids.deleting_group)
                        deletingGroup.visibility = View.VISIBLE

                        val selectedApps = appsAdapter.getSelectedItems()
                        // The fewer apps are selected, the longer each one takes in the animation
                        val stepDelay: Long = if (selectedApps.size <= 10) 800 else if (selectedApps.size <= 20) 300 else 100

                        viewModel.cleanApps(selectedApps)

                        // Worked example: 5 apps give 800 ms each, 4000 ms in total; 15 give 300
                        // ms, 4500 ms; 30 give 100 ms, 3000 ms. An empty selection gives a
                        // duration of zero.
                        val duration = selectedApps.size * stepDelay
                        val progressBar = requireView().findViewById<ProgressBar>(ViewIds.Ids.deleting_progress)
                        ViewAnimations.animateProgress(progressBar, duration)

                        val counter = requireView().findViewById<TextView>(ViewIds.Ids.deleting_percentage)
                        ViewAnimations.animateText(counter, "%", duration, {
                            // Passed as the callback of the counter animation; the selected size
                            // is read when this runs, not at the moment the user confirmed.
                            findNavController().navigate(RamDirections.actionToFinish(1, appsAdapter.getSelectedSize()))

                    })

                    } }, appsAdapter.getSelectedItems().size.toLong(), 1)
        }

        appsAdapter = AppSquareAdapter(requireContext(), object : Listener {
            override fun onUpdate() {
                // formatFileSize returns a value and a unit as a pair; the unit is lowercased with
                // the default locale before it is shown.
                val sizeValue = DeviceInfo.formatFileSize(appsAdapter.getSelectedSize(),1)
                val cleanInfo = requireView().findViewById<TextView>(ViewIds.Ids.selected_size)
                cleanInfo.text = "${sizeValue.first} ${sizeValue.second.lowercase(Locale.getDefault())}"

                val selectedCount = appsAdapter.getSelectedItems().size
                // With nothing selected the button shows the bare clean label; otherwise the
                // plural adds the count, so 3 selected apps read as the clean label, a colon, and
                // the plural form for 3.
                if (selectedCount > 0) {
                    val cleanButton = requireView().findViewById<TextView>(ViewIds.Ids.clean_button)
                    val appsText = resources.getQuantityString(R.plurals.apps, selectedCount, selectedCount)
                    cleanButton.text = "${getString(R.string.clean)}: $appsText"
                } else {
                    val cleanButton = requireView().findViewById<TextView>(ViewIds.Ids.clean_button)
                    cleanButton.text = getString(R.string.clean)
                }
            } })

        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.Ids.clean_files_list)
        recyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
        recyclerView.adapter = appsAdapter

        // A null list is ignored; a non-null one replaces the adapter contents entirely, and only
        // then is the clean button made visible.
        viewModel.loadApps(viewLifecycleOwner, Observer { apps ->
            apps?.let {
                appsAdapter.items.clear()
                appsAdapter.items.addAll(it)
                appsAdapter.notifyDataSetChanged()
                val clean = requireView().findViewById<TextView>(ViewIds.Ids.clean_button)
                clean.visibility = View.VISIBLE


                // Sums the sizes of all loaded apps, not only the selected ones, and animates the
                // number with its lowercase unit appended.
                val totalSize = appsAdapter.items.sumOf { it.size }
                val size = DeviceInfo.formatFileSize(totalSize, 1)
                ViewAnimations.animateText(requireView().findViewById<TextView>(ViewIds.Ids.total_size), size.first.toFloat(), 1, " ${size.second.lowercase(Locale.getDefault())}")
            }
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
