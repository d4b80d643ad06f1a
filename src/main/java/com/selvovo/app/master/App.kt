/*
 * Application subclass whose onCreate runs once per process start and sets up startup services in
 * a fixed order: the app initializer, the Facebook SDK and Audience Network, the ad configuration
 * store, AppsFlyer, a notification channel, a Firebase messaging token and a background launch
 * report. Ad configurations are rewritten from a hard-coded list on every start. The token is
 * fetched only when the repository holds none, and it is sent from inside the async callback. The
 * launch report goes through WorkManager, so it waits for a network connection and can be retried.
 */
package com.selvovo.app.master

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.multidex.MultiDexApplication
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.facebook.FacebookSdk
import com.facebook.ads.AudienceNetworkAds
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.selvovo.app.master.ads.model.AdConfig
import com.selvovo.app.master.ads.model.AdObjectType
import com.selvovo.app.master.service.web.AppLaunchSender
import com.selvovo.app.master.service.web.TokenSender
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

open class App : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        // This call sits outside the try block, so an exception thrown here ends onCreate before
        // any of the later steps run.
        AppInitializer.initialize(applicationContext)
        // Any Exception from Facebook or Audience Network setup is printed and swallowed, so the
        // ad, AppsFlyer, channel and token steps still run.
        try {
            FacebookSdk.sdkInitialize(this)
            FacebookSdk.setAutoInitEnabled(true)
            FacebookSdk.fullyInitialize()
            FacebookSdk.setAutoLogAppEventsEnabled(true)
            AppEventsLogger.activateApp(this)
            AppEventsLogger.newLogger(this)
            AudienceNetworkAds.initialize(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Storage is initialised before reset and the saves below, which pass mAdsStorage
        // explicitly.
        AdConfigRepository.initStorage(applicationContext)
        AdRepository.context = applicationContext
        // Получаем список рекламных объектов
        val list = listOf(AdConfig("YOUR_BANNER_PLACEMENT_ID", true, "banner", AdObjectType.Banner), AdConfig(
            "YOUR_NATIVE_PLACEMENT_ID",
            true, "native", AdObjectType.Native), AdConfig(
            "YOUR_RECT_BANNER_PLACEMENT_ID",
            true, "rect_banner", AdObjectType.MediumRectangleBanner))
        // reset runs before the loop, so the three saves are the last writes at startup. Each
        // config is stored under its key, for example "banner".
        AdConfigRepository.reset()
        list.forEach { adConfig ->
            AdConfigRepository.saveConfig(adConfig.key, adConfig, AdConfig::class.java, storage = AdConfigRepository.mAdsStorage)
        }

        // The user agent is read on the main dispatcher and the call is not awaited, so it may be
        // saved after onCreate has returned.
        GlobalScope.launch(Dispatchers.Main) {
            AdConfigRepository.saveUserAgent(DeviceInfo.getUserAgent(this@App))
        }
        val conversionListener: AppsFlyerConversionListener =
            object : AppsFlyerConversionListener {
                override fun onConversionDataSuccess(conversionData: Map<String, Any>) {
                }

                override fun onConversionDataFail(errorMessage: String) {
                }

                override fun onAppOpenAttribution(attributionData: Map<String, String>) {
                }

                override fun onAttributionFailure(errorMessage: String) {
                }
            }
        // init with the listener must come before start.
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, this)
        AppsFlyerLib.getInstance().start(this)

        // create notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Using the package name as the channel id keeps the id the same on every start.
            val id = applicationContext.packageName
            val name = applicationContext.getString(R.string.app_name)
            val description = applicationContext.getString(R.string.app_name)
            val notificationManager =
                applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            // The channel is created only when it is absent, so an existing channel is left
            // untouched.
            if (notificationManager.getNotificationChannel(id) == null) {
                val channel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT)
                channel.description = description
                notificationManager.createNotificationChannel(channel)
            }
        }

        // Once a token is saved, later starts skip the fetch. Only a successful, non-null result
        // is saved and then sent.
        if (!AdConfigRepository.hasToken()) {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task: Task<String> ->
                if (task.isSuccessful) {
                    val result = task.result
                    if (result != null) {
                        AdConfigRepository.saveToken(result)
                        TokenSender.sender.send(applicationContext)
                    }
                }
            }
        }

        // post app launch after a 1 second delay once a network connection is available
        val networkConstraints =
            Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        // The work runs no sooner than 1 second after it is enqueued, and only while connected. If
        // it asks for a retry, the waits grow exponentially from 30 seconds: 30, 60, 120 and so
        // on.
        val workRequest: OneTimeWorkRequest =
            OneTimeWorkRequest.Builder(AppLaunchSender::class.java)
                .setConstraints(networkConstraints)
                .addTag("postAppLaunch")
                .setInitialDelay(1, TimeUnit.SECONDS)
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    30, TimeUnit.SECONDS
                )
                .build()
        // With KEEP, a "postAppLaunch" job that is still pending or running makes this request a
        // no-op, so repeated starts do not queue duplicates.
        WorkManager.getInstance(applicationContext)
            .enqueueUniqueWork("postAppLaunch", ExistingWorkPolicy.KEEP, workRequest)
    }
}
