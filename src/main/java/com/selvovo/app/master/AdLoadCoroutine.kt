/*
 * Loads storage stats and publishes any non-null result to the caller's LiveData.
 */
package com.selvovo.app.master

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun AdViewModel.loadStorageStats(data: MutableLiveData<SpaceStats>)  {
    val result = StorageCleaner.getStorageStats()
    // Only publish when stats were obtained
    result?.let {
        // Runs in viewModelScope, so nothing is posted after the view model is cleared.
        viewModelScope.launch(Dispatchers.Main) {
            data.postValue(result)
        }
    }
}
