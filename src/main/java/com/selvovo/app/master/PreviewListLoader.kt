/*
 * Reads app cache directories on the calling thread. It then posts only the first three, or fewer
 * if there are fewer, to the LiveData from a main-thread coroutine in the view model's scope.
 */
package com.selvovo.app.master

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PreviewListLoader(
    private val viewModel: PreviewViewModel,
    private val data: MutableLiveData<List<AppItem>>
) {

    fun load() {
        val newData = StorageCleaner.getAppCacheDirs()
        viewModel.viewModelScope.launch(Dispatchers.Main) {
            data.postValue(newData.take(3))
        }
    }
}
