/*
 * Holds a WorkManager worker and the shared report sender. doWork posts one AppLaunch report
 * through sendReport and maps the outcome to a WorkManager result. sendReport collects the device
 * fields, merges in the caller's fields, builds a URL-encoded body, signs it with RequestSigner
 * and posts it through AdApi. TokenSender uses the same function for the token.
 */
package com.selvovo.app.master.service.web

import android.content.Context
import android.os.Build
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.selvovo.app.master.AdApi
import com.selvovo.app.master.AdConfigRepository
import com.selvovo.app.master.DeviceInfo
import com.selvovo.app.master.RequestSigner
import com.selvovo.app.master.ServiceFactory
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends the app-launch report; 200 is a success, anything else a retry.
 */
class AppLaunchSender(private val context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    /**
     * Runs on the IO dispatcher because the work is a network call plus preference and device
     * reads.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            val response = sendReport(context, "AppLaunch", mapOf("type" to "Launch"))
            // Any other status, or an exception from signing or the network, returns retry so that
            // WorkManager runs the work again.
            if (response.isSuccessful && response.code() == 200) Result.success() else Result.retry()
        } catch (e: Exception) {
            e.printStackTrace()
            Result.retry()
        }
    }
}

/**
 * Posts one signed report of [metric] with the device fields and [fields] to the stats server.
 */
internal suspend fun sendReport(context: Context, metric: String, fields: Map<String, String>): retrofit2.Response<Unit> {
    // The caller's fields are added last, so any key they share with the device fields overrides
    // it.
    val param = mapOf(
        "cohort" to DeviceInfo.getInstallDate(context),
        "packagename" to context.packageName,
        "manufacturer" to Build.MANUFACTURER,
        "devicemodel" to Build.MODEL,
        "deviceid" to DeviceInfo.getAndroidId(context),
        "version" to "2.0",
        "AndroidVersion" to Build.VERSION.RELEASE,
        "IsTabletDevice" to DeviceInfo.isTablet(context).toString(),
        "UserAgent" to AdConfigRepository.userAgent()
    ) + fields
    // The body is the prefix followed by one "&key=value" per entry, with only the values
    // URL-encoded. For example, metric Token gives
    // "\nmetric=Token&value=1&cohort=...&type=Token&token=...", which starts with a newline.
    val postData = param.entries.joinToString("", "\nmetric=$metric&value=1") {
        "&${it.key}=${URLEncoder.encode(it.value, "utf-8")}"
    }
    val body = RequestSigner(context).sign(postData) ?: throw IllegalStateException("report not signed")
    // A new service is created for each report.
    return ServiceFactory.createService(AdApi::class.java).sendEvent(body)
}
