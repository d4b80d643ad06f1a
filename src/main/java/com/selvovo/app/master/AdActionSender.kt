/*
 * Builds one ad-action stats request and sends it in the background. sendAdAction gathers device,
 * install, referrer and placement values into a map, then URL-encodes them onto a decoded base
 * query string. It signs the result with RequestSigner and, only when signing succeeds, passes the
 * signed URI to the AdApi service on a coroutine. The call returns at once, and the network
 * outcome is only logged.
 */
package com.selvovo.app.master

import android.content.Context
import android.os.Build
import android.util.Log
import com.selvovo.app.master.ads.model.AdConfig
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.UUID
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class AdActionSender(private val context: Context) {
    private val adService = ServiceFactory.createService(AdApi::class.java)
    /**
     * SupervisorJob keeps one failed send from cancelling later launches in this scope, and
     * Dispatchers.IO keeps the network call off the caller's thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun sendAdAction(action: AdAction, config: AdConfig, message: String?) {
        try {
            // When decode() yields null, the method returns and sends nothing.
            val baseUrl = "bWV0cmljPUFkU3RhdHMmdmFsdWU9MQ".decode() ?: return
            val url = StringBuilder(baseUrl)
            val params = hashMapOf<String, String>()

            params["cohort"] = DeviceInfo.getInstallDate(context)
            params["type"] = "Action"
            params["packagename"] = context.packageName
            params["manufacturer"] = Build.MANUFACTURER
            params["devicemodel"] = Build.MODEL
            params["deviceid"] = DeviceInfo.getAndroidId(context)
            params["version"] = "2.5"
            params["AndroidVersion"] = Build.VERSION.RELEASE
            params["IsTabletDevice"] = DeviceInfo.isTablet(context).toString()
            params["UserAgent"] = AdConfigRepository.userAgent()
            params["Rdid"] = DeviceInfo.getAdvertisingId(context)

            val referrer = AdConfigRepository.referrer()
            params["referrer"] = referrer
            params["gclid"] = DeviceInfo.extractGclid(referrer)

            params["action"] = action.name
            params["source"] = "fb"
            params["plId"] = config.id
            params["plKey"] = config.key
            params["plType"] = config.type.name
            params["uuid"] = UUID.randomUUID().toString()
            // The message parameter is added only when a message is given.
            message?.let { params["message"] = message }

            // Appends each pair as &key=value in HashMap iteration order, so parameter order is
            // not fixed; for example "Pixel 7" is encoded as "Pixel+7". If the charset is
            // rejected, the raw value is appended.
            params.keys.forEach {
                val value = try {
                    URLEncoder.encode(params[it], "utf-8")
                } catch (e: UnsupportedEncodingException) {
                    params[it]
                }
                url.append("&$it=$value")
            }

            // Nothing is sent when the request cannot be signed
            val requestSigner = RequestSigner(context)
            val signedUri = requestSigner.sign(url.toString()) ?: return

            val handler = CoroutineExceptionHandler { _, throwable ->
                throwable.printStackTrace()
            }
            // Exceptions thrown during the send reach the handler, which only prints them.
            scope.launch(handler) {
                val response = adService.sendEvent(signedUri)
                if (response.raw().isSuccessful && response.raw().code == 200) {
                    Log.e("AdActionsSender", "AdAction event send!")
                }
            }
        } catch (e: Exception) {
            // Failures while building the request are printed, not rethrown, so callers never see
            // them.
            e.printStackTrace()
        }
    }
}
