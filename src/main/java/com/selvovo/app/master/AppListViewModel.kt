package com.selvovo.app.master

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AppListViewModel: ViewModel() {

    fun loadApps(appsLiveData: MutableLiveData<List<File>>) {
        // The directory scan runs on the IO dispatcher. postValue then delivers the result to
        // observers on the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            val apps = StorageCleaner.getAppCacheDirs()
            viewModelScope.launch(Dispatchers.Main){
                appsLiveData.postValue(apps)
            }
        }
    }

    fun saveSelection(selected: List<File>) {
        // Deletion runs in viewModelScope, so it is cancelled if the ViewModel is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            StorageCleaner.deleteAppDirs(selected)
        }
    }
}
