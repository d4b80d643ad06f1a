/*
 * Loads one ad from any of several requested types. It collects every config for those types,
 * shuffles them, and tries them one at a time until one succeeds or none are left. Each config
 * goes to the first loader whose adTypes contains its type. Set context before the first load,
 * because the lazy loader list reads it once when it is first built. The search runs on
 * Dispatchers.IO.
 */
package com.selvovo.app.master

import android.content.Context
import com.selvovo.app.master.ads.model.AdConfig
import com.selvovo.app.master.ads.model.AdContainer
import com.selvovo.app.master.ads.model.AdObjectType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AdRepository {

    /**
     * If this is read before it is assigned, lateinit throws UninitializedPropertyAccessException,
     * so it must be set before the first call to loadAd or loadAnyAd.
     */
    @JvmStatic
    lateinit var context: Context

    private val imageTypeKeys = arrayOf(
            "IMG_16_9_APP_INSTALL", "IMG_16_9_LINK"
    )

    private val defaultTypeKeys = arrayOf(
            "CAROUSEL_IMG_SQUARE_APP_INSTALL", "CAROUSEL_IMG_SQUARE_LINK",
            "IMG_16_9_APP_INSTALL", "IMG_16_9_LINK",
            "VID_HD_9_16_39S_APP_INSTALL", "VID_HD_9_16_39S_LINK",
            "VID_HD_16_9_15S_APP_INSTALL", "VID_HD_16_9_15S_LINK",
            "VID_HD_16_9_46S_APP_INSTALL", "VID_HD_16_9_46S_LINK"
    )

    private val allTypeKeys = arrayOf(
            "CAROUSEL_IMG_SQUARE_APP_INSTALL", "CAROUSEL_IMG_SQUARE_LINK",
            "IMG_16_9_APP_INSTALL", "IMG_16_9_LINK",
            "PLAYABLE",
            "VID_HD_9_16_39S_APP_INSTALL", "VID_HD_9_16_39S_LINK",
            "VID_HD_16_9_15S_APP_INSTALL", "VID_HD_16_9_15S_LINK",
            "VID_HD_16_9_46S_APP_INSTALL", "VID_HD_16_9_46S_LINK"
    )

    /**
     * The loaders are built once, on first access. Their order decides which loader wins when two
     * of them list the same type.
     */
    private val loaders by lazy { listOf(
        BannerAdLoader(context),
        NativeAdLoader(context),
        NativeBannerAdLoader(context),
        InterstitialAdLoader(context)
    )}

    // Tries the shuffled configs of all given types one after another until one loads successfully
    @JvmStatic
    suspend fun loadAnyAd(types: Array<AdObjectType>): AdContainer? = withContext(Dispatchers.IO) {
        // For example, [Banner, Interstitial] with two and one configs gives three configs in
        // random order.
        types.flatMap {
            AdConfigRepository.getAdConfigs(it)
        }.shuffled().let {
            // With no configs at all, nothing is tried and null is returned.
            if(it.isEmpty()) return@withContext null

            var ix = 0
            var res = loadAd(it[ix])

            // The loop stops at the first success or at the last index. If every attempt fails,
            // the last attempt's result is returned, which may be a failed container or null.
            while(!(res?.success == true || ix == it.size - 1)) {
                ix += 1
                res = loadAd(it[ix])
            }
            res
        }
    }

    /**
     * Returns null when no loader handles the config's type.
     */
    suspend fun loadAd(config: AdConfig): AdContainer? {
        return loaders.firstOrNull { config.type in it.adTypes }?.loadAd(config)
    }

}
