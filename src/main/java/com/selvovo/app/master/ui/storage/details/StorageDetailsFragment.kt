/*
 * Shows a selectable three-column grid of files and deletes the chosen ones after the user
 * confirms. onCreate reads an optional directory path from the navigation arguments. onViewReady
 * then wires the buttons, the adapter and the grid. It loads one of two lists from
 * FileListViewModel: storage sections when the path is null or blank, or the files under that path
 * otherwise. After confirmation, the fragment asks the view model to delete the files, runs a
 * progress animation and then navigates to the finish screen with the freed size.
 */
package com.selvovo.app.master.ui.storage.details

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvovo.app.master.BaseFragment
import com.selvovo.app.master.ConfirmListener
import com.selvovo.app.master.DeviceInfo
import com.selvovo.app.master.FileAdapter
import com.selvovo.app.master.FileListViewModel
import com.selvovo.app.master.ListItem
import com.selvovo.app.master.R
import com.selvovo.app.master.StorageDetailsFragmentArgs
import com.selvovo.app.master.StorageDirections
import com.selvovo.app.master.ViewIds.Ids
import com.selvovo.app.master.StorageConfirmationDialog
import com.selvovo.app.master.ViewAnimations
import java.io.File
import java.util.Locale

class StorageDetailsFragment : BaseFragment<FileListViewModel>() {

    val viewModel: FileListViewModel by viewModels()

    /**
     * Set once in onCreate before the view exists, so it is already known when onViewReady picks a
     * mode.
     */
    private var dirPath: String? = null

    override fun getLayoutId(): Int = R.layout.fragment_storage_details

    /**
     * Assigned only after the clean-button listener is registered; the listener reads it only on a
     * click, which happens after onViewReady has returned.
     */
    private lateinit var sectionAdapter: FileAdapter
    private lateinit var layoutManager: GridLayoutManager
    override fun onViewReady() {

        requireView().findViewById<AppCompatImageView>(Ids.back_button).setOnClickListener {
            findNavController().navigateUp()
        }

        requireView().findViewById<TextView>(Ids.clean_button).setOnClickListener {
            StorageConfirmationDialog.show(requireActivity(), object : ConfirmListener {
                override fun onConfirm() {
                    // Hiding the clean button and the selection controls stops a second
                    // confirmation or new selections while deletion is running.
                    requireView().findViewById<TextView>(Ids.clean_button).visibility = View.GONE
                    requireView().findViewById<Group>(Ids.selection_group).visibility = View.GONE

                    requireView().findViewById<Group>(Ids.deleting_group).visibility = View.VISIBLE

                    // The selection is captured here, before deleteFiles, so the count used for
                    // the progress total refers to the files actually submitted.
                    val filesToDelete = sectionAdapter.selectedFiles
                    // Sizes are read from disk, so the freed size is taken before the files go.
                    val freedSize = sectionAdapter.selectedSize

                    viewModel.deleteFiles(filesToDelete)

                    // Progress runs 100 steps per file
                    val total = filesToDelete.size * 100L
                    // With three files selected, total is 3 * 100 = 300; the bar and the
                    // percentage text are both given this same total.
                    ViewAnimations.animateProgress(requireView().findViewById<ProgressBar>(Ids.deleting_progress), total)
                    ViewAnimations.animateText(
                        requireView().findViewById<TextView>(Ids.deleting_percentage),
                        "%",
                        total,
                    ){
                        // This runs only after the percentage animation ends.
                        findNavController().navigate(
                            StorageDirections.actionToFinish(
                                0,
                                freedSize
                            )
                        )
                    }
                }
            }, sectionAdapter.selectedSize, 0)
        }

        // The listener rereads the size and count from the adapter on each change, so the label
        // and button always show the current selection.
        sectionAdapter = FileAdapter(requireContext(), object : FileAdapter.SelectionListener {
            override fun onSelectionChanged() {
                val (size, unit) = DeviceInfo.formatFileSize(sectionAdapter.selectedSize, 1)
                requireView().findViewById<TextView>(Ids.selected_size).text =
                    "$size ${unit.lowercase(Locale.getDefault())}"

                val selectedFilesSize = sectionAdapter.selectedFiles.size
                // With no files selected the button shows only the plain label; otherwise the
                // plural resource receives the count as both its quantity and its format argument.
                if (selectedFilesSize > 0) {
                    val text = getString(R.string.clean)
                    val itemText = resources.getQuantityString(R.plurals.files,
                        selectedFilesSize,
                        selectedFilesSize
                    )
                    requireView().findViewById<TextView>(Ids.clean_button).text = "$text: $itemText"

                } else {
                    requireView().findViewById<TextView>(Ids.clean_button).text = getString(R.string.clean)
                }
            }
        })
        layoutManager = GridLayoutManager(requireContext(), 3)
        requireView().findViewById<RecyclerView>(Ids.clean_files_list).apply {
            layoutManager = this@StorageDetailsFragment.layoutManager
            adapter = sectionAdapter
        }
        // View type 0 spans all three columns, so it fills a whole row, and every other type takes
        // one column; for example, one type-0 item followed by five files gives rows of 1, 3 and 2
        // items.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val type = sectionAdapter.getItemViewType(position)
                return if (type == 0) {
                    3
                } else {
                    1
                }
            }

        }

        // A null or empty path selects storage-sections mode, and the header is hidden because
        // there is no folder name to show.
        if (dirPath.isNullOrBlank()) {
            // -------- STORAGE DETAILS MODE --------

            viewModel.getStorageSections(viewLifecycleOwner, Observer<List<ListItem>> { files ->
                requireView().findViewById<TextView>(Ids.folder_header).visibility = View.GONE

                // A null list leaves the adapter's current items in place, but the total is still
                // recalculated from them below.
                files?.let { sectionAdapter.setItems(it) }

                // The clean button appears only once the first list has arrived, so a click before
                // then cannot reach an empty adapter.
                requireView().findViewById<TextView>(Ids.clean_button).visibility = View.VISIBLE

                // totalSize is read after setItems, so it reflects the list just delivered.
                val (size, unit) = DeviceInfo.formatFileSize(sectionAdapter.totalSize, 1)

                val tvSize = requireView().findViewById<TextView>(Ids.total_size)
                ViewAnimations.animateText(
                    tvSize,
                    size.toFloat(),
                    1,
                    " ${unit.lowercase(Locale.getDefault())}"
                )
            })
        } else {
            // -------- DIRECTORY MODE --------
            dirPath?.let { path ->

                viewModel.getAllFiles(path, viewLifecycleOwner, Observer<List<ListItem>> { files ->
                    requireView().findViewById<TextView>(Ids.folder_header).setText(File(path).name)

                    // In directory mode, the header shows only the last path segment from
                    // File.name, not the full path.
                    files?.let { sectionAdapter.setItems(it) }

                    requireView().findViewById<TextView>(Ids.clean_button).visibility = View.VISIBLE

                    val (size, unit) = DeviceInfo.formatFileSize(sectionAdapter.totalSize, 1)

                    val tvSize = requireView().findViewById<TextView>(Ids.total_size)
                    ViewAnimations.animateText(
                        tvSize,
                        size.toFloat(),
                        1,
                        " ${unit.lowercase(Locale.getDefault())}"
                    )
                })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requireArguments throws if the fragment was opened without an arguments bundle.
        val safeArgs = StorageDetailsFragmentArgs.fromBundle(requireArguments())
        dirPath = safeArgs.dirPath
    }

    /**
     * Only delegates to the base class; no view references are held in fields, apart from the
     * adapter and the layout manager.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
