/*
 * Runs app loading and app killing on the IO dispatcher inside viewModelScope. loadApps creates a
 * new LiveData on each call and attaches the given observer to it, and the task posts the loaded
 * list into it. cleanApps returns no result.
 */
package com.selvovo.app.master

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AppsViewModel : ViewModel() {
    fun loadApps(owner: LifecycleOwner, observer: Observer<in List<AppItem>>) {
        // Each call gets its own LiveData, so its observer receives only this load's result and
        // stops when the owner is destroyed.
        val data = MutableLiveData<List<AppItem>>().apply { observe(owner, observer) }
        viewModelScope.launch(Dispatchers.IO) { LoadAppsTask(this@AppsViewModel, data).run() }
    }

    fun cleanApps(list: List<AppItem>) {
        viewModelScope.launch(Dispatchers.IO) { CleanAppsTask(list).run() }
    }

    class LoadAppsTask(
        private val viewModel: AppsViewModel,
        private val data: MutableLiveData<List<AppItem>>
    ) {
        fun run() {
            // This blocking read runs on the IO thread; only the result is handed on.
            val items = StorageCleaner.getAppCacheInfos()
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                data.postValue(items)
            }
        }
    }

    class CleanAppsTask(private val list: List<AppItem>) {
        fun run() {
            // The whole list is passed on, and the caller gets no completion signal.
            StorageCleaner.killBackgroundApps(list)
        }
    }
}
