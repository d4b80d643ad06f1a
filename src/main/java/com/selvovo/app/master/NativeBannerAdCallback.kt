/*
 * Does the same event bridging as for native ads, but for a NativeBannerAd. onError and onAdLoaded
 * resume the loader's continuation with a NativeBannerContainer. Clicks and impressions after that
 * are only logged through the NativeBannerAdLoader, under the load's config.
 */
package com.selvovo.app.master

import com.facebook.ads.Ad
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.selvovo.app.master.ads.model.AdConfig
import com.selvovo.app.master.ads.model.AdContainer
import kotlinx.coroutines.CancellableContinuation

class NativeBannerAdCallback(
    private val continuation: CancellableContinuation<AdContainer>,
    private val ad: NativeBannerAd,
    private val loader: NativeBannerAdLoader,
    private val config: AdConfig
) :
    NativeAdListener {
    override fun onError(source: Ad?, adError: com.facebook.ads.AdError?) {
        // A null adError gives an AdLoadError whose code and message are both null.
        val error = AdLoadError(adError?.errorCode, adError?.errorMessage)
        loader.logAction(AdAction.LoadFailed, config, error.toString())
        continuation.resumeSafely(AdContainer.NativeBannerContainer(error = error))
    }

    override fun onAdLoaded(source: Ad?) {
        loader.logAction(AdAction.LoadSuccess, config)
        // Uses the ad from construction, not source, so the caller gets the instance the loader
        // started loading.
        continuation.resumeSafely(AdContainer.NativeBannerContainer(ad))
    }

    override fun onAdClicked(source: Ad?) {
        loader.logAction(AdAction.Click, config)
    }

    override fun onLoggingImpression(source: Ad?) {
        loader.logAction(AdAction.Impression, config)
    }

    /**
     * Media download events are ignored; they neither log nor resume.
     */
    override fun onMediaDownloaded(source: Ad?) {}
}
