/*
 * Exercises the Storage tab against files created in Robolectric's external storage. The helpers
 * work on an OpenTab: rows renders the clean list as text, showing section headers (view type 0)
 * as "# title count" and files by name. tap clicks a row's checkbox found by that text, and clean
 * presses the clean button and then a dialog button. The tall 400x2000 dp screen lets the
 * RecyclerView attach every row, since findViewHolderForAdapterPosition gives null for rows that
 * are not attached. Further tests check the confirmation dialog per mode and across recreation,
 * the space and memory figures from shadowed StatFs and ActivityManager, file row recycling, and
 * the FileType order.
 */
package com.selvovo.app.master

import android.app.ActivityManager
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.selvovo.app.master.FileType.*
import com.selvovo.app.master.ui.finish.FinishFragment
import com.selvovo.app.master.ui.storage.details.StorageDetailsFragment
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs

/** Storage tab: junk and folder clean, the confirmation dialog, the finish screen, the figures. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class StorageCleanTest {
    private val ext get() = Environment.getExternalStorageDirectory()

    /**
     * Creates the parent folders and writes size zero bytes, so the file's length is exactly size;
     * an existing file is overwritten.
     */
    private fun file(path: String, size: Int = 0) =
        File(ext, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }

    private fun OpenTab.view(id: Int) = screen.requireView().findViewById<TextView>(id)
    /**
     * Null once the dialog has been dismissed, which the tests use to check that it closed.
     */
    private fun OpenTab.dialog() =
        activity.supportFragmentManager.findFragmentByTag("StorageConfirmationDialog") as StorageConfirmationDialog?

    /** The list as shown: "# title count" for a section, the name for a file. */
    private fun OpenTab.rows(): List<String> {
        val rv = screen.requireView().findViewById<RecyclerView>(R.id.clean_list)
        return (0 until rv.adapter!!.itemCount).map {
            val row = rv.findViewHolderForAdapterPosition(it)!!
            val title = row.itemView.findViewById<TextView>(R.id.title).text
            if (row.itemViewType == 0) "# $title ${row.itemView.findViewById<TextView>(R.id.size).text}" else "$title"
        }
    }

    private fun OpenTab.tap(name: String) {
        val rv = screen.requireView().findViewById<RecyclerView>(R.id.clean_list)
        // Finds the row by its rendered text, so the name must be unique in the list; a missing
        // name gives index -1, no holder, and the !! fails.
        rv.findViewHolderForAdapterPosition(rows().indexOf(name))!!.itemView.findViewById<View>(R.id.checkbox).performClick()
        idle()
    }

    private fun OpenTab.clean(button: Int) {
        view(R.id.clean_button).performClick(); idle()
        dialog()!!.requireView().findViewById<View>(button).performClick(); idle(500)
    }

    @Test
    fun junkCleanDeletesTheSelectedFilesAndOpensTheFinishScreen() {
        // One installed user app and one system app; their data folders under Android/data must
        // not be offered, nor the app's own, while gone.app, which no installed package owns, is
        // listed as uninstalled apps data.
        installApp("kept.app", "Kept"); installApp("sys.app", "Sys", system = true)
        val tmp = file("a.tmp", 2048); val apk = file("Download/b.apk", 3072); val mp4 = file("c.mp4", 1024)
        // n.txt and Android/skip.log, whose .log counts as temporary by type, must not appear in
        // the list.
        file("n.txt", 9); file("Android/skip.log", 9); file("Android/data/gone.app/x", 9)
        listOf("kept.app", "sys.app", app.packageName).forEach { file("Android/data/$it/x", 9) }
        val tab = OpenTab(0)
        idle(1000)
        assertEquals(listOf("# Temporary files 1 file", "a.tmp", "# Media files 1 file", "c.mp4",
            "# APK files 1 file", "b.apk", "# Uninstalled apps data 1 file", "gone.app"), tab.rows())
        tab.tap("a.tmp"); tab.tap("b.apk")
        // 2048 + 3072 = 5120 bytes, shown as 5.0 kb with a lowercase k here but as Kb in the
        // dialog and on the finish screen.
        assertEquals("5.0 kb", tab.view(R.id.selected_size).text)
        assertEquals("Clean: 2 files", tab.view(R.id.clean_button).text)
        tab.view(R.id.clean_button).performClick(); idle()
        assertEquals("Clean 5.0 Kb of junk?", tab.dialog()!!.requireView().findViewById<TextView>(R.id.header).text)
        tab.dialog()!!.requireView().findViewById<View>(R.id.confirm).performClick(); idle(500)
        assertNull(tab.dialog())
        assertFalse(tmp.exists() || apk.exists()); assertTrue(mp4.exists())
        assertTrue(tab.screen is FinishFragment)
        // The finish screen's arguments are 0 and the 5120 bytes deleted.
        assertEquals(FinishFragmentArgs(0, 5120), FinishFragmentArgs.fromBundle(tab.screen.requireArguments()))
        assertEquals("5.0 Kb freed", tab.view(R.id.freed_size).text)
        // the emptied sections are left out
        assertEquals(listOf("Media files", "Uninstalled apps data"),
            StorageCleaner.scanJunkCategories().filterIsInstance<ListItem.FolderSection>().map { it.title })
    }

    @Test
    fun folderListsFilesThenSubfoldersAndCancelDeletesNothing() {
        // 1024 + 2048 + 512 = 3584 bytes, the 3.5 kb total; the empty deeper folder adds nothing
        // and, holding no files, gets no section.
        file("Docs/b.txt", 1024); file("Docs/a.txt", 2048); val c = file("Docs/sub/c.log", 512)
        File(ext, "Docs/sub/deeper").mkdirs()
        val tab = OpenTab(0)
        // Opens the details screen inside the tab's own navigation graph, passing the folder path
        // as the dirPath argument.
        tab.navController.navigate(R.id.storageDetailsFragment, bundleOf("dirPath" to File(ext, "Docs").path))
        idle(1500)
        assertEquals("Docs", tab.view(R.id.folder_header).text)
        assertEquals("3.5 kb", tab.view(R.id.total_size).text)
        // The folder's own files come first, sorted by name regardless of creation order, then one
        // section per subfolder followed by its files.
        assertEquals(listOf("a.txt", "b.txt", "# sub 1 file", "c.log"), tab.rows())
        tab.tap("c.log")
        assertEquals("512 b", tab.view(R.id.selected_size).text)
        tab.clean(R.id.cancel)
        assertNull(tab.dialog())
        assertTrue(c.exists() && tab.screen is StorageDetailsFragment)
    }

    @Test
    fun dialogHeaderIconAndButtonPerMode() {
        val tab = OpenTab(0)
        var confirmed = 0
        // For each mode the dialog's header text, icon and confirm background. Mode 1 gets a count
        // (3 apps) and the others a byte size, 1536 shown as 1.5 Kb. Modes 3 and 7 show no header
        // text, and 7 gets the same icon and button as mode 0.
        for ((mode, want) in listOf(
            0 to listOf("Clean 1.5 Kb of junk?", R.drawable.storageill, R.drawable.button_bg),
            1 to listOf("Stop 3 apps?", R.drawable.chip, R.drawable.button_bg_ram),
            2 to listOf("Clean 1.5 Kb of junk?", R.drawable.datacube, R.drawable.button_bg_cache),
            3 to listOf("", R.drawable.notifill, R.drawable.button_bg),
            7 to listOf("", R.drawable.storageill, R.drawable.button_bg))) {
            val listener = object : ConfirmListener { override fun onConfirm() { confirmed++ } }
            StorageConfirmationDialog.show(tab.activity, listener, if (mode == 1) 3 else 1536, mode); idle()
            val v = tab.dialog()!!.requireView()
            assertEquals(want, listOf(v.findViewById<TextView>(R.id.header).text.toString(),
                shadowOf(v.findViewById<ImageView>(R.id.icon).drawable).createdFromResId,
                shadowOf(v.findViewById<View>(R.id.confirm).background).createdFromResId))
            // Back leaves the dialog showing; cancel then closes it without calling onConfirm, so
            // confirmed stays 0.
            tab.dialog()!!.requireDialog().onBackPressed(); idle()
            assertTrue(tab.dialog()!!.requireDialog().isShowing)
            v.findViewById<View>(R.id.cancel).performClick(); idle()
            assertNull(tab.dialog())
        }
        assertEquals(0, confirmed)
        // The activity is recreated (rotation) while the dialog shows: it closes, the app goes on.
        StorageConfirmationDialog.show(tab.activity, object : ConfirmListener { override fun onConfirm() {} }, 1, 0); idle()
        tab.controller.recreate(); idle()
        assertNull(tab.dialog())
    }

    @Test
    fun storageAndMemoryFiguresGiveUsedThenFree() {
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 100, 40, 40)
        ShadowStatFs.registerStats(ext, 200, 60, 60)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED)
        // With external storage removed only the root counts: 100 blocks of 4096 bytes in total,
        // 100 - 40 = 60 used, 40 free, and 60 percent used.
        assertEquals(SpaceStats(100 * 4096L, 60 * 4096L, 40 * 4096L, 60), StorageCleaner.getStorageStats())
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Once mounted, both volumes add up: 300 blocks in all, 60 + 140 = 200 used, 40 + 60 = 100
        // free, and 200/300 = 66.7 percent, shown as 66.
        assertEquals(SpaceStats(300 * 4096L, 200 * 4096L, 100 * 4096L, 66), StorageCleaner.getStorageStats())
        val posted = MutableLiveData<SpaceStats>()
        // runBlocking waits for the suspend call; the LiveData value is read only after the main
        // looper has been idled.
        runBlocking { AdViewModel().loadStorageStats(posted) }
        idle()
        assertEquals(SpaceStats(300 * 4096L, 200 * 4096L, 100 * 4096L, 66), posted.value)
        val info = ActivityManager.MemoryInfo().apply { totalMem = 1000; availMem = 250 }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(info)
        // Memory: total 1000 and available 250, so 750 used and 75 percent used.
        assertEquals(SpaceStats(1000, 750, 250, 75), StorageCleaner.getMemoryInfo())
    }

    @Test
    fun recycledFileRowShowsTheTypeIconOfItsNewFile() {
        val adapter = FileAdapter(app, object : FileAdapter.SelectionListener { override fun onSelectionChanged() {} })
        adapter.setItems(listOf(file("p.jpg", 9), file("v.mp4", 9)).map { ListItem.FileItem(it, FileType.fromFile(it)) })
        // View type 1 is a file row; rows treats every type other than 0 as one.
        val row = adapter.onCreateViewHolder(android.widget.FrameLayout(app), 1)
        // Binds the same holder first to the image and then to the video, as recycling does; the
        // type icon must still be visible for the second file.
        adapter.onBindViewHolder(row, 0); adapter.onBindViewHolder(row, 1)
        assertEquals(View.VISIBLE, row.itemView.findViewById<View>(R.id.mime_type_icon).visibility)
    }

    @Test
    fun fileTypeRulesInOrder() {
        // These are folders named like files, yet movies.mp4 is VIDEO and apps.apk is APPS, while
        // plain is FOLDER. So the extension rules are tried before the folder check, and they
        // ignore case (a.MP3, PHOTO.JPG).
        listOf("movies.mp4", "apps.apk", "plain").forEach { File(ext, it).mkdirs() }
        assertEquals(listOf(VIDEO, AUDIO, IMAGE, DOCS, TEMP, TEMP, APPS, APPS, FOLDER, OTHER),
            listOf("movies.mp4", "a.MP3", "PHOTO.JPG", "d.pdf", "s.js", "l.log", "x.apk", "apps.apk", "plain", "x.bin")
                .map { FileType.fromFile(File(ext, it)) })
    }
}
