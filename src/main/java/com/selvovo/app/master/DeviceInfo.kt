/*
 * Stateless helpers that read device and install facts, format byte counts and parse a click id.
 * Most catch exceptions and return a marker string such as "unknown" or "undefined" instead of
 * throwing.
 */
package com.selvovo.app.master

import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import android.text.TextUtils
import android.webkit.WebView
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.io.File
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DeviceInfo {

    /**
     * Counts regular files under a path recursively, and directories add nothing themselves: an
     * empty directory gives 0 and a single file gives 1. A directory whose listFiles returns null
     * also counts 0.
     */
    fun countFiles(file: File?): Int {
        return if (file == null) 0
        else if (file.isDirectory) {
            var count = 0
            val files = file.listFiles()
            files?.let { dir ->
                dir.forEach { nested ->
                    count += countFiles(nested)
                }
            }
            count
        } else 1
    }

    fun getInstallDate(context: Context): String {
        // The install time is rendered as a calendar day in UTC, so the same install shows the
        // same date in every time zone.
        return try {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }.format(Date(context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS).firstInstallTime))

        } catch (e: Exception) {
            e.printStackTrace()
            "unknown"
        }
    }

    /**
     * Decodes the whole URL, then keeps everything after the first "=", so "gclid%3Dabc" gives
     * "abc". Blank input, input without "gclid", or a decode error yields "".
     */
    fun extractGclid(url: String?): String {
        return try {
            url?.takeIf {
                it.isNotBlank() && it.contains("gclid")
            }?.let { raw ->
                URLDecoder.decode(raw, "UTF-8").substringAfter("=")
            } ?: ""
        } catch (e: Exception) { "" }
    }

    fun formatFileSize(size: Long, decimals: Int): Pair<String,String>
    {
        return when {

            // Under 1 KiB the raw count is returned and decimals is ignored, so 512 gives "512"
            // and "b".
            1024 > size -> {
                val s = (size.toString())
                s to "b"
            }

            1024 * 1024 > size -> {
                val s = String.format("%.${decimals}f", (size / 1024f))
                s to "Kb"
            }

            // Example: 1536 bytes with decimals = 1 gives "1.5" and "Kb". 5 MiB gives "5.0" and
            // "Mb". String.format uses the default locale, so the decimal separator can be a
            // comma.
            1024L*1024L*1024L > size -> {
                val s = String.format("%.${decimals}f", (size / (1024f * 1024f)))
                s to "Mb"
            }
            else -> {
                val s = String.format("%.${decimals}f", (size / (1024f * 1024f * 1024f)))
                s to "Gb"
            }
        }
    }

    fun logMessage(tag: String, message: String) {
    }

    fun isPackageInstalled(context: Context, pkg: String): Boolean {
        return try {
            // A missing package throws NameNotFoundException and maps to false, while other
            // exceptions are not caught here.
            context.packageManager.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS) != null
        } catch (appNotFoundException: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun getAndroidId(context: Context): String {
        return try {
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            if (TextUtils.isEmpty(androidId)) "unknown" else androidId

        } catch (e: Exception) {
            "unknown"
        }
    }

    fun isTablet(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.tablet)
    }

    fun getAdvertisingId(context: Context): String {
        return try {
           // This call blocks while it reaches Google Play services and throws on the main thread,
           // so it belongs on a background thread.
           val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
           if(adInfo.isLimitAdTrackingEnabled) "tracking_disabled" else adInfo.id ?: "undefined"
       } catch (e: Exception) {
            e.printStackTrace()
           "undefined"
       }
   }

   fun getUserAgent(context: Context): String {
       return try {
           // Creating a WebView to read its user agent needs the main thread and can be slow.
           val settings =  WebView(context).settings
           settings.userAgentString
       } catch (e: Exception) {
           e.printStackTrace()
           "undefined"
       }
   }
}
