/*
 * Reads the flow number and freed bytes from the arguments, shows the formatted size, then fills
 * the ad list in a coroutine tied to the view's lifecycle. The adapter starts empty, and a fetched
 * ad is appended only when its container reports success.
 */
package com.selvovo.app.master.ui.finish

import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvovo.app.master.AdAdapter
import com.selvovo.app.master.AdContainerViewModel
import com.selvovo.app.master.BaseFragment
import com.selvovo.app.master.DeviceInfo
import com.selvovo.app.master.EmptyViewModel
import com.selvovo.app.master.FinishFragmentArgs
import com.selvovo.app.master.R
import com.selvovo.app.master.ads.model.AdContainer
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.launch

/**
 * The end of each clean flow: the freed size and an ad list styled by the flow ([FinishFragmentArgs.from]).
 */
class FinishFragment : BaseFragment<EmptyViewModel>() {

    override fun getLayoutId(): Int = R.layout.fragment_finish

    override fun onViewReady() {
        val args = FinishFragmentArgs.fromBundle(requireArguments())
        // Splits the byte count into a number and a unit with one decimal; the tests show 5 MB as
        // "5.0 Mb".
        val (size, unit) = DeviceInfo.formatFileSize(args.size, 1)
        requireView().findViewById<TextView>(R.id.freed_size).text = getString(R.string.freed, "$size $unit")

        // from selects the ad style; for example, from 2 gives the call-to-action button the cache
        // background.
        val adAdapter = AdAdapter(requireContext(), args.from)
        requireView().findViewById<RecyclerView>(R.id.ads_list).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = adAdapter
        }
        // viewLifecycleOwner's scope is cancelled when the view is destroyed, so a late result is
        // never added to a dead list.
        viewLifecycleOwner.lifecycleScope.launch {
            // The lambda hands the continuation to fetchAdContainer. If the lambda returns the
            // suspended marker, the coroutine waits for a resume; otherwise its return value is
            // taken as the result.
            val ad = suspendCoroutineUninterceptedOrReturn<AdContainer?> { AdContainerViewModel.fetchAdContainer(it) }
            // An error container shows nothing.
            if (ad?.success == true) {
                adAdapter.items.add(ad)
                // The new item is the last one, so its position is the size minus one.
                adAdapter.notifyItemInserted(adAdapter.items.size - 1)
            }
        }
    }
}
