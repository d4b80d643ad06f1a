/*
 * Shows the device's storage figures and a grid of app previews, and gates storage actions on
 * write-storage permission. onViewReady wires the two buttons and fills the three-column grid from
 * PreviewListLoader. onStart and the permission callback switch between the placeholder and the
 * list. onResume loads SpaceStats through SingleItemLoader and animates the arcs and size texts.
 * Views are found through an id-keyed cache that is emptied in onDestroyView. Request code 12
 * links both permission requests to onRequestPermissionsResult.
 */
package com.selvovo.app.master.ui.cache.main

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.lzyzsd.circleprogress.ArcProgress
import com.selvovo.app.master.AppItem
import com.selvovo.app.master.BaseFragment
import com.selvovo.app.master.CacheDirections
import com.selvovo.app.master.SpaceStats
import com.selvovo.app.master.DeviceInfo
import com.selvovo.app.master.PreviewListLoader
import com.selvovo.app.master.PreviewViewModel
import com.selvovo.app.master.R
import com.selvovo.app.master.SimpleAppAdapter
import com.selvovo.app.master.SingleItemLoader
import com.selvovo.app.master.ViewAnimations
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale

class CacheMainFragment : BaseFragment<PreviewViewModel>() {

    /**
     * Built lazily on first lookup. It must be cleared when the view is destroyed, or lookups
     * would return views from a discarded hierarchy.
     */
    private var viewCache: HashMap<Int, View?>? = null
    override fun getLayoutId() = R.layout.fragment_cache
    private val viewModel: PreviewViewModel by viewModels()
    private lateinit var mainAppsAdapter: SimpleAppAdapter

    /**
     * Returns null while there is no root view. A missing id stores null, which reads as a miss,
     * so the next call searches the layout again.
     */
    override fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache?.get(id)
        if (view == null) {
            val rootView = getView() ?: return null
            view = rootView.findViewById(id)
            viewCache?.put(id, view)
        }
        return view
    }

    override fun onViewReady() {
        (findCachedView(R.id.cache_action_button) as TextView).setOnClickListener {
            // Without write permission, this asks for both read and write under code 12 and does
            // not navigate. With it, the button opens the cache list.
            if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), 12
                )
            } else {
                findNavController().navigate (
                    CacheDirections.actionCacheMainToCacheList())
            }
        }

        // Every item click leads to the same cache list screen, and no item data is passed along.
        mainAppsAdapter = SimpleAppAdapter(requireContext(), object : SimpleAppAdapter.OnItemClickListener {
            override fun onItemClick() {
                findNavController().navigate (CacheDirections.actionCacheMainToCacheList())
            }

        })
        (findCachedView(R.id.main_apps_list) as RecyclerView).layoutManager =
            GridLayoutManager(requireContext(), 3)
        (findCachedView(R.id.main_apps_list) as RecyclerView).adapter = mainAppsAdapter
        // Replaces the adapter's whole list and redraws every cell. A null list is ignored.
        val appsObserver = Observer<List<AppItem>> { list ->
            list?.let {
                mainAppsAdapter.apply {
                    items.clear()
                    items.addAll(list)
                    notifyDataSetChanged()
                }
            }
        }
        // The observer is bound to viewLifecycleOwner, so results reach the adapter only while
        // this view exists. The load itself runs on the IO dispatcher in the view model's scope.
        val appsData = MutableLiveData<List<AppItem>>().apply { observe(viewLifecycleOwner, appsObserver) }
        viewModel.viewModelScope.launch (Dispatchers.IO) {
            PreviewListLoader(viewModel, appsData).load()
        }

        (findCachedView(R.id.allow_button) as TextView).setOnClickListener {
            // Unlike the action button, this button only requests the permission and never
            // navigates.
            if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), 12
                )
            }
        }
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the cache after the view is torn down, so a recreated view gets fresh lookups.
        clearViewCache()
    }

    override fun onRequestPermissionsResult (
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only code 12 is handled. The actual permission is checked again rather than reading
        // grantResults.
        if (requestCode == 12) {
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                updateStorageState()
            }
        }
    }

    /**
     * With permission, the button gets the active background, the placeholder is hidden and the
     * list and "more" text are shown. Without it, each of these is reversed.
     */
    private fun updateStorageState() {
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            (findCachedView(R.id.cache_action_button) as TextView).run {
                background = ContextCompat.getDrawable(requireContext(), R.drawable.button_bg_cache)
            }
            (findCachedView(R.id.placeholder_group) as Group).run { visibility = View.GONE }
            (findCachedView(R.id.main_apps_list) as RecyclerView).run { visibility = View.VISIBLE }
            (findCachedView(R.id.more) as TextView).run { visibility = View.VISIBLE }
        } else {
            (findCachedView(R.id.cache_action_button) as TextView).run {
                background = ContextCompat.getDrawable(requireContext(), R.drawable.button_bg_inactive)
            }
            (findCachedView(R.id.placeholder_group) as Group).run { visibility = View.VISIBLE }
            (findCachedView(R.id.main_apps_list) as RecyclerView).run { visibility = View.GONE }
            (findCachedView(R.id.more) as TextView).run { visibility = View.GONE }
        }
    }

    override fun onResume() {
        super.onResume()
        /**
         * Initialize observers for updating UI elements with actual values
         * Fetch all necessary parameters
         */
        val itemObserver = Observer<SpaceStats> { result ->
            result?.let {
                updateArcProgress(result.percent)
                // formatFileSize yields a pair. Its first part is animated as a number and its
                // second is used as the unit label.
                DeviceInfo.formatFileSize(result.totalSpace, 1).apply {
                    ViewAnimations.animateText(findCachedView(R.id.cache_size) as TextView, first.toFloat())
                    (findCachedView(R.id.cache_units) as TextView).text = second
                }

                DeviceInfo.formatFileSize(result.freeSpace, 0).apply {
                    // For free and used space, the unit is lowercased and handed to the text
                    // animation rather than shown in a separate view.
                    ViewAnimations.animateText(findCachedView(R.id.free_space) as TextView, first.toFloat(), 1, second.lowercase(Locale.getDefault()))
                }

                DeviceInfo.formatFileSize(result.usedSpace, 0).apply {
                    ViewAnimations.animateText(findCachedView(R.id.used_space) as TextView, first.toFloat(), 1, second.lowercase(Locale.getDefault()))
                }
            }
        }
        val data = MutableLiveData<SpaceStats>().apply { observe(viewLifecycleOwner, itemObserver) }
        viewModel.viewModelScope.launch (Dispatchers.IO) { SingleItemLoader(viewModel, data).load() }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so a permission granted from system settings shows up when the user
        // comes back.
        updateStorageState()
    }

    companion object {
        fun CacheMainFragment.updateArcProgress (
            percent: Int
        ) {
            // The main arc shows the complement of the percentage; both arcs stay within 6..85
            val percentArc1 = 100 - percent - 9
            // The main arc subtracts an extra 9 from the complement. For example, percent 30 gives
            // 61 for the main arc and 30 for the secondary one. Percent 95 gives -4, which is
            // clamped to 6, while the secondary arc is clamped to 85. Percent 2 gives 89, clamped
            // to 85, with the secondary arc at 6.
            val normalizedArc1 = when {
                percentArc1 < 6 -> 6
                percentArc1 > 85 -> 85
                else -> percentArc1 }
            val normalizedArc2 = when {
                percent < 6 -> 6
                percent > 85 -> 85
                else -> percent }
            // Each arc animates from its current progress to the new value, so repeated updates
            // continue smoothly from wherever the arc stands.
            ViewAnimations.animateArc(findCachedView(R.id.progress_main) as ArcProgress, (findCachedView(R.id.progress_main) as ArcProgress).progress, normalizedArc1)
            ViewAnimations.animateArc(findCachedView(R.id.progress_secondary) as ArcProgress, (findCachedView(R.id.progress_secondary) as ArcProgress).progress, normalizedArc2)
        }
    }

}
