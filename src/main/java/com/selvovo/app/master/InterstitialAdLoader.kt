/*
 * Turns Audience Network interstitial loading into one suspending call. It resumes with an
 * InterstitialAdContainer that holds either the loaded InterstitialAd or an AdLoadError. A blank
 * placement id or an exception during setup resumes with an error container without calling
 * loadAd. Each load step, click and impression is recorded through logAction, while display and
 * dismissal callbacks are ignored.
 */
package com.selvovo.app.master

import android.content.Context
import android.util.Log
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.selvovo.app.master.ads.model.AdConfig
import com.selvovo.app.master.ads.model.AdContainer
import com.selvovo.app.master.ads.model.AdObjectType
import kotlinx.coroutines.suspendCancellableCoroutine

internal class InterstitialAdLoader(context: Context) : AdLoader(context) {

    companion object {
        private const val TAG = "InterstitialAdLoader"
    }

    override val tag: String = TAG

    /**
     * Only Interstitial configs are routed here by AdRepository.
     */
    override val adTypes: Array<AdObjectType> = arrayOf(
            AdObjectType.Interstitial
    )

    /**
     * Suspends until a listener callback, the blank-id branch or the catch block resumes it.
     */
    override suspend fun loadAd(config: AdConfig): AdContainer? = suspendCancellableCoroutine { cont ->
        cont.invokeOnCancellation { it?.message?.let { Log.e(TAG, it) } }
        try {
            // The ad object is created before the id check and is only loaded when the id is
            // non-blank.
            val interstitial = InterstitialAd(context, config.id)

            // Create a load listener
            val loadListener = object : InterstitialAdListener {
                // Display and dismissal happen after loading and have no effect here.
                override fun onInterstitialDisplayed(ad: Ad?) {}
                override fun onInterstitialDismissed(ad: Ad?) {}

                override fun onError(ad: Ad?, error: AdError?) {
                    // The SDK error's code and message may both be null and are passed through
                    // unchanged.
                    val adError = AdLoadError(error?.errorCode, error?.errorMessage)
                    logAction(AdAction.LoadFailed, config, adError.toString())
                    cont.resumeSafely(AdContainer.InterstitialAdContainer(error = adError))
                }

                override fun onAdLoaded(adInterstitial: Ad?) {
                    logAction(AdAction.LoadSuccess, config)
                    // The container holds the same InterstitialAd instance, which the caller later
                    // shows.
                    cont.resumeSafely(AdContainer.InterstitialAdContainer(interstitial))
                }

                // Clicks and impressions come after the load has resumed, so they only produce log
                // entries.
                override fun onAdClicked(ad: Ad?) {
                    logAction(AdAction.Click, config)
                }

                override fun onLoggingImpression(ad: Ad?) {
                    logAction(AdAction.Impression, config)
                }
            }

            // Requested is logged first, so even a blank-id failure has a matching request entry.
            logAction(AdAction.Requested, config)
            if(config.id.isNullOrBlank())
                AdLoadError(message = "Ad Placement Id is null!", exception = IllegalStateException("Ad Placement Id is null!")).let {
                    logAction(AdAction.LoadFailed, config, it.toString())
                    cont.resumeSafely(AdContainer.InterstitialAdContainer(error = it))
                }
            else interstitial.loadAd(interstitial.buildLoadAdConfig().withAdListener(loadListener).build())

        } catch (e: Exception) {
            // Any setup exception is logged and converted into an error container rather than
            // thrown.
            e.printStackTrace()
            Log.e(TAG, e.message ?: e.javaClass.simpleName)
            val adError = AdLoadError(exception = e)
            logAction(AdAction.LoadFailed, config, adError.toString())
            cont.resumeSafely(AdContainer.InterstitialAdContainer(error = adError))
        }
    }

}
