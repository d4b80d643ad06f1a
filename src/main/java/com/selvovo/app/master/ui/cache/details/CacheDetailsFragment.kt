/*
 * Shows a grid of apps with their cache sizes, lets the user select some, and runs a confirmed
 * clean with a timed progress display before moving to a finish screen. When the view is ready,
 * the view model's app list is observed and fills the adapter, which also reveals the clean button
 * and animates the total size. Each selection change refreshes the selected-size label and the
 * button's app count. Confirming the dialog swaps the selection UI for a deleting UI, asks the
 * view model to clean, and navigates away when the percentage animation ends.
 */
package com.selvovo.app.master.ui.cache.details

import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvovo.app.master.R
import com.selvovo.app.master.AppItem
import com.selvovo.app.master.AppListViewModel
import com.selvovo.app.master.AppSelectionAdapter
import com.selvovo.app.master.AppSelectionListener
import com.selvovo.app.master.BaseFragment
import com.selvovo.app.master.CacheDirections
import com.selvovo.app.master.ConfirmListener
import com.selvovo.app.master.DeviceInfo
import com.selvovo.app.master.StorageConfirmationDialog
import com.selvovo.app.master.ViewIds
import com.selvovo.app.master.ViewAnimations
import java.util.Locale

class CacheDetailsFragment : BaseFragment<AppListViewModel>() {
    override fun getLayoutId(): Int = R.layout.fragment_cache_details

    /**
     * Scoped to this fragment, so the list and clean requests stay with this screen's lifetime.
     */
    val viewModel: AppListViewModel by viewModels()

    /**
     * Assigned further down in onViewReady; the clean button's listener reads it only on a click,
     * which comes after that assignment.
     */
    private lateinit var cacheAppsAdapter: AppSelectionAdapter

    override fun onViewReady() {
        requireView().findViewById<AppCompatImageView>(ViewIds.Ids.back_button).setOnClickListener {
            findNavController().navigateUp()
        }

        // The selected size and the literal 2 are passed to the dialog, and the same 2 is passed
        // again on navigation to the finish screen.
        requireView().findViewById<TextView>(ViewIds.Ids.clean_button).setOnClickListener {
            StorageConfirmationDialog.show(
                requireActivity(),
                object : ConfirmListener {
                    override fun onConfirm() {
                        // Hiding the clean button and selection controls stops a second clean from
                        // starting while the deleting views are shown.
                        requireView().findViewById<TextView>(ViewIds.Ids.clean_button).isVisible = false
                        requireView().findViewById<Group>(ViewIds.Ids.selection_group).isVisible = false
                        requireView().findViewById<Group>(ViewIds.Ids.deleting_group).isVisible = true

                        // Captured once so the delay, the clean request and the animation length
                        // all use the same selection.
                        val selectedItems = cacheAppsAdapter.getSelectedItems()

                        // Per-item delay shrinks as the selection grows, e.g. 5 apps give 5 × 800
                        // = 4000, 15 give 4500 and 30 give 3000, so the total stays in a similar
                        // range.
                        val delay = when {
                            selectedItems.size <= 10 -> 800L
                            selectedItems.size <= 20 -> 300L
                            else -> 100L
                        }

                        viewModel.cleanApps(selectedItems)

                        val totalTime = selectedItems.size * delay
                        ViewAnimations.animateProgress(
                            requireView().findViewById<ProgressBar>(ViewIds.Ids.deleting_progress),
                            totalTime,
                        )

                        ViewAnimations.animateText(
                            requireView().findViewById<TextView>(ViewIds.Ids.deleting_percentage),
                            "%",
                            totalTime,
                        ) {
                            // Runs only when the percentage text animation finishes, so navigation
                            // waits for the full animation time.
                            findNavController().navigate(CacheDirections.actionToFinish(2, cacheAppsAdapter.getSelectedSize()))
                        }
                    }
                },
                cacheAppsAdapter.getSelectedSize(),
                2
            )
        }

        cacheAppsAdapter = AppSelectionAdapter(
            context = requireContext(),
            listener = object : AppSelectionListener {
                override fun onSelectionChanged() {
                    // The selected total is split into a number and a unit, and the unit is
                    // lowercased with the default locale for the label.
                    val (size, unit) = DeviceInfo.formatFileSize(cacheAppsAdapter.getSelectedSize(), 1)
                    requireView().findViewById<TextView>(ViewIds.Ids.selected_size).text = "$size ${unit.lowercase(Locale.getDefault())}"
                    val count = cacheAppsAdapter.getSelectedItems().size
                    // With no selection the button shows only the plain clean text; otherwise the
                    // plural resource picks the word form for the count.
                    if (count > 0) {
                        requireView().findViewById<TextView>(ViewIds.Ids.clean_button).text = getString(R.string.clean) + ": " + resources.getQuantityString(R.plurals.apps, count, count)
                    } else {
                        requireView().findViewById<TextView>(ViewIds.Ids.clean_button).text = getString(R.string.clean)
                    }
                }
            }
        )

        requireView().findViewById<RecyclerView>(ViewIds.Ids.clean_files_list).apply {
            // Three columns per row.
            layoutManager = GridLayoutManager(requireContext(), 3)
            adapter = cacheAppsAdapter
        }

        // Observe LiveData
        viewModel.loadApps(viewLifecycleOwner, Observer { files: List<AppItem>? ->
            if (files != null) {
                // Replaces the whole list on each emission and redraws every item; null emissions
                // leave the current list as it is.
                cacheAppsAdapter.items.clear()
                cacheAppsAdapter.items.addAll(files)
                cacheAppsAdapter.notifyDataSetChanged()

                // The clean button becomes visible only once a list has arrived.
                requireView().findViewById<TextView>(ViewIds.Ids.clean_button).isVisible = true

                // Sums every listed app, not just the selected ones, so this total does not change
                // with selection.
                val totalSize = cacheAppsAdapter.items.sumOf { it.size }
                val (size, unit) = DeviceInfo.formatFileSize(totalSize, 1)
                ViewAnimations.animateText(
                    requireView().findViewById<TextView>(ViewIds.Ids.total_size),
                    size.toFloat(),
                    1,
                    " ${unit.lowercase(Locale.getDefault())}"
                )
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
