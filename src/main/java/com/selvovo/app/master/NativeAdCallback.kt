/*
 * Turns the SDK's listener events for one native ad into the result of a suspended load. onError
 * and onAdLoaded resume the loader's continuation with a NativeContainer. Later clicks and
 * impressions are only logged through the loader, under the same config.
 */
package com.selvovo.app.master

import com.facebook.ads.Ad
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.selvovo.app.master.ads.model.AdConfig
import com.selvovo.app.master.ads.model.AdContainer
import kotlinx.coroutines.CancellableContinuation

class NativeAdCallback(
    private val continuation: CancellableContinuation<AdContainer>,
    private val ad: NativeAd,
    private val loader: NativeAdLoader,
    private val config: AdConfig
) : NativeAdListener {
    override fun onError(source: Ad?, adError: com.facebook.ads.AdError?) {
        // A null adError gives an AdLoadError whose code and message are both null.
        val error = AdLoadError(adError?.errorCode, adError?.errorMessage)
        loader.logAction(AdAction.LoadFailed, config, error.toString())
        continuation.resumeSafely(AdContainer.NativeContainer(error = error))
    }

    override fun onAdLoaded(source: Ad?) {
        loader.logAction(AdAction.LoadSuccess, config)
        // Resumes with the ad given at construction rather than source, so the container holds the
        // same object the loader called loadAd on.
        continuation.resumeSafely(AdContainer.NativeContainer(ad))
    }

    override fun onAdClicked(source: Ad?) {
        loader.logAction(AdAction.Click, config)
    }

    override fun onLoggingImpression(source: Ad?) {
        loader.logAction(AdAction.Impression, config)
    }

    override fun onMediaDownloaded(source: Ad?) {}
}
