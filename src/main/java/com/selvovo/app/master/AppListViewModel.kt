/*
 * Loads app cache entries from StorageCleaner on the IO dispatcher and hands them to the caller
 * through a LiveData. It also deletes selected entries in the background without reporting back.
 */
package com.selvovo.app.master

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AppListViewModel: ViewModel() {

    fun loadApps(owner: LifecycleOwner, observer: Observer<in List<AppItem>>) {
        // Each call makes a new LiveData observed by the given owner, so results reach only that
        // observer and stop with its lifecycle.
        val appsLiveData = MutableLiveData<List<AppItem>>().apply { observe(owner, observer) }
        viewModelScope.launch(Dispatchers.IO) {
            val apps = StorageCleaner.getAppCacheDirs()
            viewModelScope.launch(Dispatchers.Main){
                appsLiveData.postValue(apps)
            }
        }
    }

    fun cleanApps(selected: List<AppItem>) {
        viewModelScope.launch(Dispatchers.IO) {
            StorageCleaner.deleteAppDirs(selected)
        }
    }
}
