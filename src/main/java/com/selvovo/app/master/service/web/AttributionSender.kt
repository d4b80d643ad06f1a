/*
 * A WorkManager coroutine worker that reports attribution data on the IO dispatcher. It reads an
 * id from the "rs" input, gathers app and device fields into a URL-encoded form string, signs it
 * and posts it through AttributionApi. The outcome is stored with
 * AdConfigRepository.setAttributionSent, and WorkManager is told to succeed, fail or retry.
 */
package com.selvovo.app.master.service.web

import android.content.Context
import android.os.Build
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.selvovo.app.master.AttributionApi
import com.selvovo.app.master.ServiceFactory
import com.selvovo.app.master.RequestSigner
import com.selvovo.app.master.AdConfigRepository
import com.selvovo.app.master.DeviceInfo
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 归因服务类
 */
class AttributionSender(private val context: Context, private val workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val postData = StringBuilder("\nmetric=AttributionData&value=1")
        val rdid = workerParams.inputData.getString("rs")
        // Without the "rs" input there is nothing to report, so the work fails for good instead of
        // being retried.
        if (rdid.isNullOrBlank()) {
            return@withContext Result.failure()
        }
        val param: MutableMap<String, String?> = HashMap()
        param["Rdid"] = rdid
        param["cohort"] = DeviceInfo.getInstallDate(context)
        param["type"] = "Attr"
        param["packagename"] = context.packageName
        param["manufacturer"] = Build.MANUFACTURER
        param["devicemodel"] = Build.MODEL
        param["deviceid"] = DeviceInfo.getAndroidId(context)
        param["version"] = CONNECT_VERSION
        param["AndroidVersion"] = Build.VERSION.RELEASE
        param["IsTabletDevice"] = DeviceInfo.isTablet(context).toString()
        param["UserAgent"] = AdConfigRepository.userAgent()

        // Each pair is appended as &key=value after the fixed metric prefix, and the order of the
        // pairs follows HashMap iteration, which is unspecified.
        for (key in param.keys) {
            var value: String? = null
            try {
                value = URLEncoder.encode(param[key], "utf-8")
            } catch (e: UnsupportedEncodingException) {
                value = param[key]
            }

            postData.append("&")
            postData.append(key)
            postData.append("=")
            postData.append(value)
        }
        // A null signature becomes an empty body rather than stopping the request.
        val body = RequestSigner(context).sign(postData.toString()) ?: ""
        return@withContext try {
            val attrApi = ServiceFactory.createService(AttributionApi::class.java)
            val response = attrApi.sendAttribution(body).execute()
            // Only an exact 200 counts as sent. Any other code, or any exception, marks the data
            // as unsent and asks WorkManager to retry later.
            if (response.raw().isSuccessful && response.raw().code == 200) {
                AdConfigRepository.setAttributionSent(true)
                Result.success()
            } else {
                AdConfigRepository.setAttributionSent(false)
                Result.retry()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AdConfigRepository.setAttributionSent(false)
            Result.retry()
        }
    }

    companion object {
        private const val CONNECT_VERSION = "2.0"
    }
}
