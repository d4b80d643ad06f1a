/*
 * Wraps the result of one ad load from the Facebook Audience Network SDK: either an ad object or
 * an AdLoadError, tagged with an AdObjectType. Each subclass keeps its typed ad for get() and also
 * hands it to the base class, so the base can judge success without knowing the type. Callers
 * check success, use get(), then call destroy() to release the ad.
 */
package com.selvovo.app.master.ads.model

import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeBannerAd
import com.selvovo.app.master.AdLoadError

sealed class AdContainer(
    val type: AdObjectType,
    private var adObject: Any? = null,
    var error: AdLoadError? = null,
) {
    /**
     * True only when an ad was stored and no error is set. Because error is a var, setting it
     * later makes success false.
     */
    val success get() = adObject != null && error == null
    abstract fun destroy()

    class NativeContainer(
        private val nativeAd: NativeAd? = null,
        error: AdLoadError? = null
    ): AdContainer(AdObjectType.Native, nativeAd, error){
        override fun destroy() {
            nativeAd?.destroy()
        }

        fun get(): NativeAd? = nativeAd
    }
    /**
     * The caller supplies the type rather than it being fixed, so this one class can serve more
     * than one AdObjectType.
     */
    class BannerContainer(
        type: AdObjectType,
        private val adView: AdView? = null,
        error: AdLoadError? = null
    ): AdContainer(type, adView, error){
        override fun destroy() {
            adView?.destroy()
        }

        fun get(): AdView? = adView
    }

    class NativeBannerContainer(
        private val nativeBannerAd: NativeBannerAd? = null,
        error: AdLoadError? = null
    ): AdContainer(AdObjectType.NativeBanner, nativeBannerAd, error){
        override fun destroy() {
            nativeBannerAd?.destroy()
        }

        fun get(): NativeBannerAd? = nativeBannerAd
    }

    class InterstitialAdContainer(
        private val interstitialAd: InterstitialAd? = null,
        error: AdLoadError? = null
    ): AdContainer(AdObjectType.Interstitial, interstitialAd, error){
        override fun destroy() {
            interstitialAd?.destroy()
        }

        fun get(): InterstitialAd? = interstitialAd
    }

}
