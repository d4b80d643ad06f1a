/*
 * Reaches three pieces directly, each without the main screen. NotificationsMainFragment is added
 * to a bare FragmentActivity's content view. FolderAdapter is bound row by row to folders made in
 * public external storage, and the memoizing and instance providers are called as plain objects.
 */
package com.selvovo.app.master

import android.os.Environment
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.selvovo.app.master.ui.notifications.main.NotificationsMainFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The parts no screen hosts, called here only. */
@RunWith(RobolectricTestRunner::class)
class UnhostedPartsTest {
    @Test
    fun notificationsFragmentShowsItsLayout() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = NotificationsMainFragment()
        // commitNow creates the fragment's view before the next line reads it.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertEquals("Notifications", ((fragment.requireView() as FrameLayout).getChildAt(0) as TextView).text)
    }

    @Test
    fun folderAdapterCountsTheSixPublicFoldersAndReportsATap() {
        fun dir(name: String) = Environment.getExternalStoragePublicDirectory(name).apply { mkdirs() }
        File(dir(Environment.DIRECTORY_PICTURES), "a.jpg").writeText("a")
        // b.jpg sits in a subfolder yet counts toward Pictures, so the count goes into subfolders,
        // giving 2 files.
        File(dir(Environment.DIRECTORY_PICTURES), "more/b.jpg").apply { parentFile!!.mkdirs(); writeText("b") }
        File(dir(Environment.DIRECTORY_DCIM), "c.jpg").writeText("c")
        // Movies exists but is empty and shows Empty, the same as folders never created.
        dir(Environment.DIRECTORY_MOVIES)
        var tapped: FolderModel? = null
        val adapter = FolderAdapter(app, object : FolderAdapter.FolderSelectListener {
            override fun onFolderSelected(category: FolderModel) { tapped = category }
        })
        // Each position gets a fresh holder bound once, so no row reuses another's views.
        val rows = (0 until adapter.itemCount).map { position ->
            adapter.onCreateViewHolder(FrameLayout(app), 0).also { adapter.onBindViewHolder(it, position) }.itemView
        }
        val shown = rows.map { listOf(it.findViewById<TextView>(R.id.title).text, it.findViewById<TextView>(R.id.count).text).joinToString(" ") }
        // Six rows in a fixed, non-alphabetical order; DCIM is shown as Photos.
        assertEquals(listOf("Pictures 2 files", "Movies Empty", "Download Empty", "Documents Empty", "Photos 1 file", "Music Empty"), shown)
        // Row 4 is DCIM; its click passes the folder model holding that directory.
        rows[4].performClick()
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), tapped!!.folder)
    }

    @Test
    fun memoizedSupplierRunsOnceKeepsNullAndIsNotWrappedTwice() {
        var runs = 0
        // The supplier returns null and counts its runs.
        val memoized = MemoizedProvider.memoize(Supplier<String?> { runs++; null })
        assertNull(memoized.get())
        assertNull(memoized.get())
        // A null result is kept too: the second get does not run the supplier again.
        assertEquals(1, runs)
        // Memoizing an already memoized supplier returns that same object instead of wrapping it
        // again.
        assertSame(memoized, MemoizedProvider.memoize(memoized))
        assertThrows(NullPointerException::class.java) { InstanceProvider.of<String>(null) }
    }
}
