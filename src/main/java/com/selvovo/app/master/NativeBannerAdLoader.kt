/*
 * Loads one native banner ad per call and suspends until a NativeBannerContainer is ready. The ad
 * and its NativeBannerAdCallback are built first. A blank id then resumes at once with an error.
 * Otherwise the SDK load is started and the callback resumes later.
 */
package com.selvovo.app.master

import android.content.Context
import android.util.Log
import com.facebook.ads.NativeBannerAd
import com.selvovo.app.master.ads.model.AdConfig
import com.selvovo.app.master.ads.model.AdContainer
import com.selvovo.app.master.ads.model.AdObjectType
import kotlinx.coroutines.suspendCancellableCoroutine

class NativeBannerAdLoader(context: Context) : AdLoader(context) {
    override val tag: String = "NativeBannerAdLoader"
    override val adTypes: Array<AdObjectType> = arrayOf(AdObjectType.NativeBanner)

    /**
     * Load failures never throw here: a blank id, an exception from the constructor or loadAd, or
     * an SDK error all resume with a NativeBannerContainer that holds an AdLoadError.
     */
    override suspend fun loadAd(config: AdConfig): AdContainer {
        return suspendCancellableCoroutine {
            // Only the cancellation cause's message is logged, and nothing at all when the cause
            // or its message is null.
            it.invokeOnCancellation { t -> t?.message?.let { m -> Log.e(tag, m) } }

            try {
                val ad = NativeBannerAd(context, config.id)

                // The callback gets this loader so its events are logged through this loader with
                // the same config.
                val listener = NativeBannerAdCallback(it, ad, this, config)

                logAction(AdAction.Requested, config)

                if (config.id.isNullOrBlank()) {
                    val error = AdLoadError(
                        message = "Ad Placement Id is null!",
                        exception = IllegalStateException("Ad Placement Id is null!")
                    )
                    logAction(AdAction.LoadFailed, config, error.toString())
                    it.resumeSafely(AdContainer.NativeBannerContainer(error = error))
                } else
                    ad.loadAd(ad.buildLoadAdConfig().withAdListener(listener).build())
            } catch (e: Exception) {
                e.printStackTrace()

                // Falls back to the class name when the exception has no message; for example, an
                // IllegalArgumentException() with no message logs "IllegalArgumentException".
                Log.e(tag, e.message ?: e::class.java.simpleName)

                val error = AdLoadError(exception = e)
                logAction(AdAction.LoadFailed, config, error.toString())
                it.resumeSafely(AdContainer.NativeBannerContainer(error = error))
            }
        }
    }
}
