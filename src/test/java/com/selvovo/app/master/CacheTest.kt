/*
 * Robolectric tests of the cache tab (tab 2): the storage permission gate, the overview of cached
 * apps with the storage figures, and a clean that deletes one app's cache and opens the finish
 * screen. Installed apps get caches under external storage at Android/data/<package>/cache. The
 * PhoneFilesDir shadow puts the app's own files dir in the same tree, as on a phone.
 */
package com.selvovo.app.master

import android.Manifest.permission.READ_EXTERNAL_STORAGE as READ
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE as WRITE
import android.content.Intent
import android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES as NAMES
import android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS as RESULTS
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.lzyzsd.circleprogress.ArcProgress
import com.selvovo.app.master.ui.cache.details.CacheDetailsFragment
import com.selvovo.app.master.ui.finish.FinishFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowStatFs

/** getExternalFilesDir as on a phone: <external storage>/Android/data/<package>/files. */
@Implements(className = "android.app.ContextImpl")
class PhoneFilesDir : ShadowContextImpl() {
    /**
     * Replaces ContextImpl's method for every context in these tests, so the app's files dir lies
     * beside the installed apps' folders.
     */
    @Implementation
    override fun getExternalFilesDir(type: String?) = File(Environment.getExternalStorageDirectory(), "Android/data/${app.packageName}/files")
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneFilesDir::class])
class CacheTest {
    /** Installs [pkg] with a cache folder holding a 2 KB file. */
    private fun appWithCache(pkg: String) = File(Environment.getExternalStorageDirectory(), "Android/data/$pkg/cache").apply {
        // Registers the package with its own name as the title, then creates the folder and one
        // 2048-byte file.
        installApp(pkg, pkg)
        mkdirs()
        File(this, "f").writeBytes(ByteArray(2048))
    }

    /**
     * Each tap is followed by 500 ms of idle time so the screen can update.
     */
    private fun View.tap(id: Int) = findViewById<View>(id).performClick().also { idle(500) }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.titles(id: Int) = findViewById<RecyclerView>(id).run { (0 until childCount).map { getChildAt(it).text(R.id.title) } }

    @Test
    fun permissionGate_placeholderAsks_grantShowsList() {
        shadowOf(app).denyPermissions(WRITE, READ)
        appWithCache("a.one")
        val tab = OpenTab(2)
        val v = tab.screen.requireView()
        // The visibility of the placeholder text, the allow button, the app list and the more
        // button, in that order.
        fun shown() = listOf(R.id.placeholder_text, R.id.allow_button, R.id.main_apps_list, R.id.more).map { v.findViewById<View>(it).visibility == View.VISIBLE }
        // The system's permission screen answers the request.
        fun answer(vararg results: Int) {
            // The permission request starts the system's request activity for a result, and its
            // intent lists the permission names asked for.
            val asked = shadowOf(tab.activity).nextStartedActivityForResult.intent
            val names = asked.getStringArrayExtra(NAMES)!!
            assertEquals(setOf(READ, WRITE), names.toSet())
            // A result code of -1 is RESULT_OK; in the results array, -1 is PERMISSION_DENIED and
            // 0 is PERMISSION_GRANTED.
            shadowOf(tab.activity).receiveResult(asked, -1, Intent().putExtra(NAMES, names).putExtra(RESULTS, results))
            idle()
        }
        assertEquals(listOf(true, true, false, false), shown())
        // The cache button asks too, instead of opening the details.
        v.tap(R.id.cache_action_button)
        // Both permissions are denied, so the screen stays on the cache main destination and keeps
        // the placeholder.
        answer(-1, -1)
        assertEquals(R.id.cacheMainFragment, tab.navController.currentDestination!!.id)
        assertEquals(listOf(true, true, false, false), shown())
        v.tap(R.id.allow_button)
        // The shadow grant comes before the answer, so any permission check made after the result
        // sees the permission granted.
        shadowOf(app).grantPermissions(WRITE, READ)
        answer(0, 0)
        assertEquals(listOf(false, false, true, true), shown())
        // The list now shows the only app that has a cache.
        assertEquals(listOf("a.one"), v.titles(R.id.main_apps_list))
    }

    @Test
    fun overviewShowsThreeCachedAppsAndFigures_appOpensDetailsOfCachedAppsOnly() {
        shadowOf(app).grantPermissions(WRITE)
        // 4 GB, 1 GB free: 75% used.
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 1 shl 20, 0, 1 shl 18)
        // Installed without a cache folder, so it must not be listed.
        installApp("a.none", "a.none")
        val cached = listOf("b.one", "c.two", "d.three", "e.four").onEach { appWithCache(it) }
        val tab = OpenTab(2)
        idle(1500)
        val v = tab.screen.requireView()
        // Four apps have caches, but the overview lists only the first three.
        assertEquals(cached.take(3), v.titles(R.id.main_apps_list))
        assertEquals(listOf("4", "Gb", "1.0gb", "3.0gb"), listOf(R.id.cache_size, R.id.cache_units, R.id.free_space, R.id.used_space).map { v.text(it) })
        // The same arcs as the RAM overview at 75 % used: 100 - 75 - 9 = 16, and 75.
        assertEquals(listOf(16, 75), listOf(R.id.progress_main, R.id.progress_secondary).map { v.findViewById<ArcProgress>(it).progress })

        // Tapping the second row opens the details, which list all four cached apps and not
        // a.none.
        v.findViewById<RecyclerView>(R.id.main_apps_list).getChildAt(1).performClick()
        idle(500)
        assertTrue(tab.screen is CacheDetailsFragment)
        assertEquals(cached, tab.screen.requireView().titles(R.id.clean_list))
    }

    @Test
    fun cleanOneOfTwo_deletesOnlyItsCache_finishFrom2() {
        shadowOf(app).grantPermissions(WRITE)
        val a = appWithCache("a.one")
        File(a, "sub").mkdir()
        // a.one now holds two 2048-byte files, one of them in a subfolder, for 4096 bytes in
        // total.
        File(a, "sub/x").writeBytes(ByteArray(2048))
        val b = appWithCache("b.two")
        val tab = OpenTab(2)
        tab.screen.requireView().tap(R.id.cache_action_button)
        val v = tab.screen.requireView()
        // Ticks only the first row, a.one.
        v.findViewById<RecyclerView>(R.id.clean_list).getChildAt(0).tap(R.id.checkbox)
        assertEquals("Clean: 1 app", v.text(R.id.clean_button))
        v.tap(R.id.clean_button)
        val dialog = tab.activity.supportFragmentManager.findFragmentByTag("StorageConfirmationDialog")!!.requireView()
        // The 4096 bytes are shown as 4.0 Kb.
        assertEquals("Clean 4.0 Kb of junk?", dialog.text(R.id.header))
        assertEquals(R.drawable.datacube, shadowOf(dialog.findViewById<ImageView>(R.id.icon).drawable).createdFromResId)
        dialog.tap(R.id.confirm)
        idle(500)
        // Deletion reaches into sub, while b.two's file stays.
        assertEquals(0 to 1, a.walk().count { it.isFile } to b.walk().count { it.isFile })
        assertTrue(tab.screen is FinishFragment)
        // Flow 2 and the 4096 bytes reach the finish screen.
        assertEquals(FinishFragmentArgs(2, 4096), FinishFragmentArgs.fromBundle(tab.screen.requireArguments()))
    }
}
