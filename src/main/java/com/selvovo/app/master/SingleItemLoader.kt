/*
 * Reads storage stats and, when they are non-null, posts them to the LiveData from a main-thread
 * coroutine in the view model's scope. Null stats leave the LiveData's current value as it was.
 */
package com.selvovo.app.master

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SingleItemLoader(
    private val viewModel: PreviewViewModel,
    private val data: MutableLiveData<SpaceStats>
) {

    suspend fun load() {
        val newData = StorageCleaner.getStorageStats()
        newData?.let {
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                data.postValue(it)
            }
        }
    }
}
