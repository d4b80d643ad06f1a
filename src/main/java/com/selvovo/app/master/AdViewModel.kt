/*
 * View model whose companion exposes a static suspend loader asking AdRepository for an ad limited
 * to the Banner type.
 */
package com.selvovo.app.master

import androidx.lifecycle.ViewModel
import com.selvovo.app.master.ads.model.AdContainer
import com.selvovo.app.master.ads.model.AdObjectType

class AdViewModel : ViewModel() {
    companion object {
        @JvmStatic
        suspend fun loadBannerAd(): AdContainer? {
            return AdRepository.loadAnyAd(arrayOf(AdObjectType.Banner))
        }
    }
}
