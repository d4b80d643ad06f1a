/*
 * Shows the notifications layout with no logic of its own: the view model holds nothing and
 * onViewReady is empty, so the fragment only gives BaseFragment its layout id.
 */
package com.selvovo.app.master.ui.notifications.main

import androidx.fragment.app.viewModels
import com.selvovo.app.master.BaseFragment
import com.selvovo.app.master.EmptyViewModel
import com.selvovo.app.master.R

class NotificationsMainFragment : BaseFragment<EmptyViewModel>() {

    private val viewModel: EmptyViewModel by viewModels()
    private val layoutRes = R.layout.fragment_notifications

    override
    fun getLayoutId(): Int {
        return layoutRes
    }

    override
    fun onViewReady() {
    }

    override
    fun onDestroyView() {
        super.onDestroyView()
    }
}
