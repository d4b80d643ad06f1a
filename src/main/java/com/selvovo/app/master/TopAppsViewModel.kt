/*
 * Loads the first three entries of the app cache list and the device memory stats on the IO
 * dispatcher. Each load method creates a new LiveData observed under the caller's owner. The task
 * then posts its result from a coroutine on the main dispatcher.
 */
package com.selvovo.app.master

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TopAppsViewModel : ViewModel() {
    fun loadTopApps(owner: LifecycleOwner, observer: Observer<in List<AppItem>>) {
        val data = MutableLiveData<List<AppItem>>().apply { observe(owner, observer) }
        viewModelScope.launch(Dispatchers.IO) { LoadTopAppsTask(this@TopAppsViewModel, data).run() }
    }

    fun loadMemoryInfo(owner: LifecycleOwner, observer: Observer<in SpaceStats>) {
        val data = MutableLiveData<SpaceStats>().apply { observe(owner, observer) }
        viewModelScope.launch(Dispatchers.IO) { LoadMemoryInfoTask(this@TopAppsViewModel, data).run() }
    }

    class LoadTopAppsTask(
        private val viewModel: TopAppsViewModel,
        private val data: MutableLiveData<List<AppItem>>
    ) {
        fun run() {
            val items = StorageCleaner.getAppCacheInfos()
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                // take(3) keeps the source order and returns at most three items. A two-item list
                // yields both, and an empty list yields an empty one.
                data.postValue(items.take(3))
            }
        }
    }

    class LoadMemoryInfoTask(
        private val viewModel: TopAppsViewModel,
        private val data: MutableLiveData<SpaceStats>
    ) {
        fun run() {
            // If getMemoryInfo returns null the task stops here, so nothing is posted and the
            // observer is never called.
            val memoryInfo: SpaceStats = StorageCleaner.getMemoryInfo() ?: return
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                data.postValue(memoryInfo)
            }
        }
    }
}
