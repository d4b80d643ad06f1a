/*
 * Base for loaders of one family of ad types. A subclass names its tag and types, turns an
 * AdConfig into an AdContainer in loadAd, and calls logAction at each step so that every step
 * becomes a report. The sender is built once per loader, on the first logged action.
 */
package com.selvovo.app.master

import android.content.Context
import com.selvovo.app.master.ads.model.AdConfig
import com.selvovo.app.master.ads.model.AdContainer
import com.selvovo.app.master.ads.model.AdObjectType
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * Loads the ads of [adTypes] and reports each step of a load through [AdActionSender].
 */
abstract class AdLoader(protected val context: Context) {
    abstract val tag: String
    abstract val adTypes: Array<AdObjectType>

    private val actionSender by lazy { AdActionSender(context) }

    abstract suspend fun loadAd(config: AdConfig): AdContainer?

    fun logAction(action: AdAction, config: AdConfig, message: String? = null) {
        actionSender.sendAdAction(action, config, message)
    }
}

/** Why a load failed: the SDK's code and message, or the exception thrown. */
data class AdLoadError(val code: Int? = null, val message: String? = null, val exception: Exception? = null)

/** Resumes only while the load is still waited for (not cancelled, not resumed already). */
fun <T> CancellableContinuation<T>.resumeSafely(value: T) {
    /**
     * isActive is false once the continuation was resumed or cancelled, so a callback that fires
     * late or twice is ignored instead of throwing IllegalStateException from a second resume.
     */
    if (isActive) resume(value)
}
