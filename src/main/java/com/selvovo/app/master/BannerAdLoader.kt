/*
 * Turns callback-based Audience Network banner loading into one suspending call. It builds an
 * AdView sized by the config type, attaches a listener, and resumes with a BannerContainer that
 * holds either the view or an AdLoadError. A blank placement id and any exception thrown during
 * setup also resume with an error container, so every path ends in a container. Requests,
 * outcomes, clicks and impressions are all recorded through logAction.
 */
package com.selvovo.app.master

import android.content.Context
import android.util.Log
import com.facebook.ads.Ad
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.selvovo.app.master.ads.model.AdConfig
import com.selvovo.app.master.ads.model.AdContainer
import com.selvovo.app.master.ads.model.AdObjectType
import kotlinx.coroutines.suspendCancellableCoroutine

internal class BannerAdLoader(context: Context) : AdLoader(context) {

    companion object {
        private const val TAG = "BannerAdLoader"
    }

    override val tag: String = TAG

    /**
     * AdRepository sends configs of these types to this loader.
     */
    override val adTypes: Array<AdObjectType> = arrayOf(
            AdObjectType.Banner, AdObjectType.MediumRectangleBanner
    )

    /**
     * Suspends until a listener callback, the blank-id branch or the catch block resumes it.
     */
    override suspend fun loadAd(config: AdConfig): AdContainer? = suspendCancellableCoroutine { cont ->
        cont.invokeOnCancellation { it?.message?.let { Log.e(TAG, it) } }
        try {
            // Banner uses the 50-high size. Every other type, including MediumRectangleBanner,
            // falls to the 250-high rectangle.
            val adView = AdView(context,
                    config.id, when(config.type) {
                AdObjectType.Banner -> AdSize.BANNER_HEIGHT_50
                else -> AdSize.RECTANGLE_HEIGHT_250
            })

            // Create a load listener
            val adListener = object : AdListener {

                override fun onError(ad: Ad?, adError: com.facebook.ads.AdError?) {
                    // Wraps the SDK error's code and message, either of which may be null.
                    val adError = AdLoadError(adError?.errorCode, adError?.errorMessage)
                    logAction(AdAction.LoadFailed, config, adError.toString())
                    cont.resumeSafely(AdContainer.BannerContainer(config.type, error = adError))
                }

                override fun onAdLoaded(adObject: Ad?) {
                    logAction(AdAction.LoadSuccess, config)
                    // On success the container holds this same adView, ready for the caller to
                    // display.
                    cont.resumeSafely(AdContainer.BannerContainer(config.type, adView))
                }

                // Clicks and impressions arrive after the continuation has already resumed, so
                // they are only logged.
                override fun onAdClicked(adObject: Ad?) {
                    logAction(AdAction.Click, config)
                }

                override fun onLoggingImpression(adObject: Ad?) {
                    logAction(AdAction.Impression, config)
                }
            }

            // Requested is logged before the id check, so a blank id produces Requested followed
            // by LoadFailed.
            logAction(AdAction.Requested, config)
            if(config.id.isNullOrBlank())
                AdLoadError(message = "Ad Placement Id is null!", exception = IllegalStateException("Ad Placement Id is null!")).let {
                    logAction(AdAction.LoadFailed, config, it.toString())
                    cont.resumeSafely(AdContainer.BannerContainer(config.type, error = it))
                }
            else adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build())

        } catch (e: Exception) {
            // Setup exceptions become an error container instead of propagating to the caller.
            e.printStackTrace()
            Log.e(TAG, e.message ?: e.javaClass.simpleName)
            val adError = AdLoadError(exception = e)
            logAction(AdAction.LoadFailed, config, adError.toString())
            cont.resumeSafely(AdContainer.BannerContainer(config.type, error = adError))
        }
    }

}
