/*
 * Runs storage scans and deletions on the IO dispatcher. Scan results come back through a fresh
 * LiveData for each call, observed under the caller's lifecycle owner.
 */
package com.selvovo.app.master

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

class FileListViewModel : ViewModel() {

    /**
     * Each call registers a new observer on a new LiveData. The result is posted from the main
     * dispatcher once the scan finishes.
     */
    fun getStorageSections(owner: LifecycleOwner, observer: Observer<in List<ListItem>>) {
        val data = MutableLiveData<List<ListItem>>().apply { observe(owner, observer) }
        viewModelScope.launch(Dispatchers.IO) {
            val folders = StorageCleaner.scanJunkCategories()
            viewModelScope.launch(Dispatchers.Main) { data.postValue(folders) }
        }
    }

    fun getAllFiles(path: String, owner: LifecycleOwner, observer: Observer<in List<ListItem>>) {
        val data = MutableLiveData<List<ListItem>>().apply { observe(owner, observer) }
        viewModelScope.launch(Dispatchers.IO) {
            val file = File(path)
            val fileList = StorageCleaner.scanFiles(file)
            viewModelScope.launch(Dispatchers.Main) { data.postValue(fileList) }
        }
    }

    /**
     * Nothing is posted back after deletion, so observers get no new list from this call.
     */
    fun deleteFiles(list: List<ListItem.FileItem>) {
        viewModelScope.launch(Dispatchers.IO) {
            StorageCleaner.deleteFiles(list)
        }
    }
}
