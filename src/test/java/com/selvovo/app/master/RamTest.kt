/*
 * Robolectric tests of the RAM tab (tab 1). They cover the memory figures and arcs from
 * ActivityManager.MemoryInfo, the first three third-party apps with their cache sizes, the routes
 * into the details screen, and a clean that kills the selected apps' background processes. KillLog
 * records the kills.
 */
package com.selvovo.app.master

import android.app.ActivityManager
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.github.lzyzsd.circleprogress.ArcProgress
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivityManager

/** Records every package whose background processes are killed (Robolectric's keeps the last only). */
@Implements(ActivityManager::class)
class KillLog : ShadowActivityManager() {
    /**
     * Each call is added to the list, and nothing else happens.
     */
    @Implementation
    override fun killBackgroundProcesses(packageName: String) { killed += packageName }

    /**
     * Shared by every test in the process, so a test that reads it clears it first.
     */
    companion object { val killed = mutableListOf<String>() }
}

/** RAM overview and RAM clean, from the RAM tab. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [KillLog::class])
class RamTest {
    /**
     * A system app, then third-party apps p0.app.. with a cache file of [kb] KB each, in the folder
     * StorageCleaner reads here (Robolectric's external files dir has no "/files" to strip).
     */
    private fun apps(vararg kb: Int) {
        // Flagged as a system app, so it must stay out of the lists.
        installApp("a.sys", "Sys", system = true)
        kb.forEachIndexed { i, k ->
            installApp("p$i.app", "App$i")
            File(app.getExternalFilesDir(null), "Android/data/p$i.app/cache").apply { mkdirs() }
                .resolve("f").writeBytes(ByteArray(k * 1024))
        }
    }

    /**
     * Opens tab 1 and waits 1500 ms for the figures and the list to load.
     */
    private fun tab() = OpenTab(1).also { idle(1500) }
    private fun OpenTab.view(id: Int): View = screen.requireView().findViewById(id)
    private fun OpenTab.text(id: Int) = (view(id) as TextView).text.toString()
    private fun OpenTab.rows(id: Int) = (view(id) as RecyclerView).let { r -> (0 until r.childCount).map(r::getChildAt) }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun overviewShowsMemoryFiguresAndTheFirstThreeThirdPartyApps() {
        val gb = 1L shl 30
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 4 * gb; availMem = gb })
        apps(1, 2, 3, 4)
        val t = tab()
        assertEquals(listOf("App0 1.0 Kb", "App1 2.0 Kb", "App2 3.0 Kb"),
            t.rows(R.id.main_apps_list).map { it.text(R.id.title) + " " + it.text(R.id.size) })
        // The total is shown without a space, while free and used have one decimal.
        assertEquals(listOf("4Gb", "1.0gb", "3.0gb"), listOf(R.id.ram_size, R.id.free_space, R.id.used_space).map { t.text(it) })
        // 75 % used: the main arc shows 100 - 75 - 9, the other 75.
        assertEquals(listOf(16, 75), listOf(R.id.progress_main, R.id.progress_secondary).map { (t.view(it) as ArcProgress).progress })
    }

    @Test
    fun arcsAreClampedTo6To85() {
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 100; availMem = 98 })
        val t = tab() // 2 % used: 89 and 2 are clamped
        // 85 is the upper bound of the main arc, and 6 is the lower bound of the other.
        assertEquals(listOf(85, 6), listOf(R.id.progress_main, R.id.progress_secondary).map { (t.view(it) as ArcProgress).progress })
    }

    @Test
    fun appTapManageAndMoreOpenDetails() {
        apps(1)
        val t = tab()
        // An app row, the manage button and the more button must each open the details.
        listOf({ t.rows(R.id.main_apps_list)[0] }, { t.view(R.id.ram_manage) }, { t.view(R.id.more) }).forEach {
            it().performClick(); idle()
            assertEquals(R.id.ramDetailsFragment, t.navController.currentDestination!!.id)
            // Goes back and waits for the overview to reload before the next view is looked up.
            t.navController.popBackStack(); idle(1500)
        }
    }

    @Test
    fun cleanKillsTheSelectedAppsOnlyAndOpensFinish() {
        KillLog.killed.clear()
        apps(2, 3, 4)
        val t = tab()
        t.view(R.id.more).performClick(); idle(1500)
        val rows = t.rows(R.id.clean_list)
        assertEquals(listOf("2.0 kb", "3.0 kb", "4.0 kb"), rows.map { it.text(R.id.size) })
        // 2 + 3 + 4 KB.
        assertEquals("9.0 kb", t.text(R.id.total_size))
        val check = { i: Int -> rows[i].findViewById<View>(R.id.checkbox).performClick(); idle() }
        // The second tap undoes the first, so the button shows no count.
        check(1); check(1) // selected, then unselected
        assertEquals("Clean", t.text(R.id.clean_button))
        check(0); check(2)
        // Rows 0 and 2: 2 + 4 KB.
        assertEquals("6.0 kb", t.text(R.id.selected_size))
        assertEquals("Clean: 2 apps", t.text(R.id.clean_button))

        t.view(R.id.clean_button).performClick(); idle()
        val dialog = t.activity.supportFragmentManager.findFragmentByTag("StorageConfirmationDialog") as DialogFragment
        // The RAM flow asks about stopping apps rather than about a size.
        assertEquals("Stop 2 apps?", dialog.requireView().text(R.id.header))
        dialog.requireView().findViewById<View>(R.id.confirm).performClick(); idle(2000)
        // Only p0.app and p2.app are killed; the list is sorted because the kill order is not
        // fixed.
        assertEquals(listOf("p0.app", "p2.app"), KillLog.killed.sorted())
        assertEquals(R.id.finishFragment, t.navController.currentDestination!!.id)
        // Flow 1 and 6144 bytes reach the finish screen.
        assertEquals(FinishFragmentArgs(1, 6L * 1024), FinishFragmentArgs.fromBundle(t.screen.requireArguments()))
    }
}
