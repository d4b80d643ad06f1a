/*
 * Drives a cold start under Robolectric. It resolves the package's launch intent, builds
 * SplashActivity with it, and advances the main looper in steps to check that the hand-off happens
 * between 1.9 s and 2.1 s. MainActivity is then built from the exact intent the splash started.
 * Both tests read the real view tree: texts walks the visible TextViews, and screenshot renders
 * the decor view into a PNG, which relies on the native graphics mode and the fixed 360x640 dp
 * xhdpi screen set on the class. The second test checks that the tab title colours follow the
 * pager, survive a background round trip, and that a root extra hides the container.
 */
package com.selvovo.app.master

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.selvovo.app.master.ui.main.MainActivity
import com.selvovo.app.master.ui.storage.SplashActivity
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start, as a user starts the app: the launcher opens, 2 s later the main screen. Prints what
 * the screen shows and writes target/screenshot.png (the README's start command); start-up reports go
 * to the stats server at the setting stats.url.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartTest {
    @Test
    fun launcherOpensMainScreenWithTheThreeTabs() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // Idling 1900 ms and then 200 ms more brackets the splash delay: nothing may be started
        // before 1.9 s, and by 2.1 s the next activity must be queued and the splash finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertEquals(null, shadowOf(splash).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // nextStartedActivity removes the intent from the shadow's queue, unlike
        // peekNextStartedActivity above; the same intent then builds MainActivity, so its extras
        // carry over.
        val next: Intent = shadowOf(splash).nextStartedActivity
        assertTrue(splash.isFinishing)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        val texts = texts(main.window.decorView)
        println("Resumed: ${main.javaClass.name}\nScreen: $texts")
        assertTrue(texts.containsAll(listOf("Storage", "RAM", "Cache")))
        screenshot(main)
        // The phone's scheduler runs the queued launch report (to the stats stand-in, when it runs).
        (app as TestApp).runWork("postAppLaunch")
        Thread.sleep(1000)
    }

    @Test
    fun selectedTabIsRestyledAndTheRootExtraHidesTheContent() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        // Re-reads the current text colour of all three tab titles on every call, so it reflects
        // the latest restyle; a tab without a custom view fails on the null assertion.
        val colors = { (0..2).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tab_title).currentTextColor } }
        val (grey, light) = listOf(R.color.colorTextGrey, R.color.colorTextGreyLight).map { main.getColor(it) }
        // The selected tab's title uses colorTextGrey and the others colorTextGreyLight, so at
        // start tab 0 is the grey one.
        assertEquals(listOf(grey, light, light), colors())
        main.findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        // Lets the page-change callbacks run before the colours are read again.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(light, light, grey), colors())
        controller.pause().stop().restart().start().resume() // to the background and back
        assertEquals(listOf(light, light, grey), colors())
        // A fresh activity given the boolean extra root = true; only its container's visibility is
        // checked.
        val rooted = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("root", true)).setup().get()
        assertEquals(View.GONE, rooted.findViewById<View>(R.id.container).visibility)
    }

    /**
     * Depth-first in child order, collecting the text of every TextView whose own visibility is
     * VISIBLE; a hidden group drops its whole subtree, and since Button extends TextView, button
     * labels are included.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun screenshot(activity: Activity) {
        val root = activity.window.decorView
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw; that is why the activity is set up and idled first.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Quality 100 has no effect on lossless PNG; the relative path resolves against the
        // working directory, and the target folder must already exist or opening the stream fails.
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
