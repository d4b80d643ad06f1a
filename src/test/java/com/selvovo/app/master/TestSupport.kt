/*
 * Gives the tests one way to reach the app and its screens. It exposes the running application as
 * TestApp, fakes installed packages through the shadow package manager, and serves a local server
 * on the port the app's base URL names, whose requests reportFields decodes. idle alternates real
 * sleeps with main-looper time so work finishing on other threads can post back. OpenTab builds on
 * that to select a pager page and reach the navigation host inside it.
 */
package com.selvovo.app.master

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager.widget.ViewPager
import com.selvovo.app.master.ui.main.MainActivity
import java.net.URL
import java.net.URLDecoder
import java.time.Duration
import java.util.Base64
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What many tests repeat: installing apps, running the main looper and the IO work, opening a tab. */
val app: TestApp get() = RuntimeEnvironment.getApplication() as TestApp

fun installApp(packageName: String, label: String, system: Boolean = false) {
    val appInfo = ApplicationInfo().apply {
        this.packageName = packageName
        nonLocalizedLabel = label
        // Only system apps get a flag; others keep 0.
        if (system) flags = ApplicationInfo.FLAG_SYSTEM
    }
    shadowOf(app.packageManager).installPackage(PackageInfo().apply { this.packageName = packageName; applicationInfo = appInfo })
    shadowOf(app.packageManager).setApplicationIcon(packageName, ColorDrawable(Color.BLUE))
}

/** A local stats server where the setting stats.url points the app. */
fun statsServer() = MockWebServer().apply { start(URL(ServiceFactory.baseUrl).port) }

/** The fields of a report, read back from RequestSigner's encoding (the Base64 before the dot). */
fun reportFields(request: RecordedRequest): Map<String, String> =
    String(Base64.getUrlDecoder().decode(request.body.readUtf8().trim('"').substringBefore('.'))).trim().split('&')
        .map { it.split('=', limit = 2) }.filter { it.size == 2 }.associate { (k, v) -> k to URLDecoder.decode(v, "utf-8") }

/** Runs the main looper for [millis], letting background work (IO dispatcher) post back in between. */
fun idle(millis: Long = 100) {
    // Five slices of millis / 5: the default 100 gives five 20 ms steps, each after a 50 ms real
    // sleep, so every call takes at least 250 ms of wall time; integer division drops any
    // remainder.
    repeat(5) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis / 5))
    }
}

/** Opens the main screen on tab [index] (0 Storage, 1 RAM, 2 Cache), as a user taps it. */
class OpenTab(index: Int) {
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity: MainActivity get() = controller.get()
    private val host: NavHostFragment

    init {
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        pager.currentItem = index
        idle(500)
        // This is the tag FragmentPagerAdapter gives its pages; the page exists only after the
        // pager has created it, which the idle above allows for.
        val graphHost = activity.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:$index")!!
        host = graphHost.childFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    }

    val navController: NavController get() = host.navController

    /** The screen the tab's graph shows now. */
    val screen: Fragment get() = host.childFragmentManager.primaryNavigationFragment!!
}
