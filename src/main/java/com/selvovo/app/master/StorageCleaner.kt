/*
 * Gathers storage and memory figures, finds junk files and app cache folders on external storage,
 * and deletes or kills what the caller picks. One Context, set through setContext, is shared by
 * the methods that read it: junk scanning, app listing, and the memory and process calls. Those
 * methods need setContext to run first. Scans return flat ListItem lists in which each
 * FolderSection header is followed by the items it counts, and deleteFiles takes those FileItems
 * back. getAppCacheDirs builds AppItems that carry a cache folder, which deleteAppDirs later
 * removes.
 */
package com.selvovo.app.master

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Environment
import android.os.StatFs
import java.io.File
import java.util.Random

object StorageCleaner {

    /**
     * Any read before setContext throws UninitializedPropertyAccessException; getStorageStats,
     * scanFiles, deleteFiles and calculateSize never read it.
     */
    @SuppressLint("StaticFieldLeak")
    private lateinit var context: Context

    fun setContext(context: Context) {
        this.context = context
    }

    /**
     * Adds the partition holding the system root directory to external storage, counting external
     * storage only when its state is MEDIA_MOUNTED; every figure is a block count times the block
     * size.
     */
    fun getStorageStats(): SpaceStats? {
        return try {
            val internalStat = StatFs(Environment.getRootDirectory().path)
            val externalStat = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                StatFs(Environment.getExternalStorageDirectory().path)
            } else null

            // For example, 1,000 internal blocks of 4,096 bytes plus 2,000 external ones give
            // 4,096,000 + 8,192,000 = 12,288,000 bytes.
            val totalSpace = internalStat.blockCountLong * internalStat.blockSizeLong +
                    (externalStat?.let { it.blockSizeLong * it.blockCountLong } ?: 0L)

            val usedSpace = (internalStat.blockCountLong - internalStat.availableBlocksLong) * internalStat.blockSizeLong +
                    (externalStat?.let { (it.blockCountLong - it.availableBlocksLong) * it.blockSizeLong } ?: 0L)

            val availableSpace = internalStat.availableBlocksLong * internalStat.blockSizeLong +
                    (externalStat?.let { it.availableBlocksLong * it.blockSizeLong } ?: 0L)

            // The float result is truncated, so 30 used of 120 gives 25; a zero total yields 0
            // instead of dividing by zero.
            val usedPercentage = if (totalSpace > 0) (usedSpace.toFloat() / totalSpace.toFloat() * 100).toInt() else 0

            SpaceStats(
                totalSpace,
                usedSpace,
                availableSpace,
                usedPercentage
            )
        } catch (e: Exception) {
            // Any failure, such as StatFs rejecting a path, is printed and becomes a null result.
            e.printStackTrace()
            null
        }
    }

    /**
     * Depth-first recursion that hands each non-directory file to action; directories themselves
     * are never passed on. An unreadable directory, where listFiles is null, counts as empty.
     */
    private fun walkFiles(context: Context, files: Array<File>, action: (ListItem) -> Unit) {
        for (file in files) {
            if (file.isDirectory) {
                if (file.length() >= 0L) {
                    // Skips only the Android folder directly under external storage, matched by
                    // exact path string.
                    if (file.path != Environment.getExternalStorageDirectory().path + "/Android")
                        walkFiles(context, file.listFiles() ?: emptyArray(), action)
                }
            } else {
                if (file.name.isBlank())
                    continue
                else action(file.toFileItem())
            }
        }
    }

    /**
     * Returns an empty list when dir is missing. Otherwise direct files come first, sorted by
     * name, then each subdirectory as a FolderSection followed by its direct files in listing
     * order. Deeper levels are not visited.
     */
    fun scanFiles(dir: File): List<ListItem> {
        val items = mutableListOf<ListItem>()

        if (dir.exists()) {
            (dir.listFiles() ?: emptyArray())
                .filter { it.isFile }
                .sortedBy { it.name }
                .forEach { items.add(it.toFileItem()) }

            (dir.listFiles() ?: emptyArray())
                .filter { it.isDirectory }
                .forEach {
                    if ((it.listFiles() ?: emptyArray()).size >= 0) {
                        // The header count from toFolderItem is the number of non-directory
                        // children, matching the FileItems appended right after it.
                        items.add(it.toFolderItem())

                        (it.listFiles() ?: emptyArray())
                            .filter { !it.isDirectory }
                            .forEach { items.add(it.toFileItem()) }
                    }
                }
        }

        return items
    }

    /**
     * Builds up to four sections in fixed order: temp, media, APK, then uninstalled-app entries.
     * Each section is a FolderSection holding the group size, followed by its items, and empty
     * groups add nothing. An exception keeps the sections already added.
     */
    fun scanJunkCategories(): List<ListItem> {
        val items = mutableListOf<ListItem>()

        try {
            val filesList = mutableListOf<ListItem>()
            val ctx = context
            val externalStorageDir = Environment.getExternalStorageDirectory()
            val collect: (ListItem) -> Unit = { filesList.add(it) }
            if (externalStorageDir.isDirectory) {
                // A directory reporting length zero is collected as a single item instead of being
                // walked.
                if (externalStorageDir.length() == 0L) {
                    collect(externalStorageDir.toFileItem())
                } else if (externalStorageDir.listFiles() != null) {
                    walkFiles(ctx, externalStorageDir.listFiles()!!, collect)
                }
            } else if (externalStorageDir.name.isNotBlank()) {
                collect(externalStorageDir.toFileItem())
            }

            // Each item has one mimeType and these three filters use disjoint types, so a file
            // lands in at most one section.
            filesList
                .filterIsInstance<ListItem.FileItem>()
                .filter { it.mimeType == FileType.TEMP || it.mimeType == FileType.FOLDER }
                .let {
                    if (it.isNotEmpty()) {
                        items.add(ListItem.FolderSection(context.getString(R.string.temp_files), it.size))
                        items.addAll(it)
                    }
                }

            filesList
                .filterIsInstance<ListItem.FileItem>()
                .filter { it.mimeType == FileType.VIDEO || it.mimeType == FileType.AUDIO }
                .let {
                    if (it.isNotEmpty()) {
                        items.add(ListItem.FolderSection(context.getString(R.string.media_files), it.size))
                        items.addAll(it)
                    }
                }

            filesList
                .filterIsInstance<ListItem.FileItem>()
                .filter { it.mimeType == FileType.APPS }
                .let {
                    if (it.isNotEmpty()) {
                        items.add(ListItem.FolderSection(context.getString(R.string.apk_files), it.size))
                        items.addAll(it)
                    }
                }

            // Entries under Android/data whose names match no installed package are listed as
            // uninstalled-app files.
            val dataDir = File(Environment.getExternalStorageDirectory().path + "/Android/data")

            // listUninstalledAppFiles uses !! on listFiles, so an unreadable data directory throws
            // into the catch below after the earlier sections are in place.
            listUninstalledAppFiles(context, dataDir).let {
                if (it.isNotEmpty()) {
                    items.add(ListItem.FolderSection(context.getString(R.string.uninstalled_apps), it.size))
                    items.addAll(it)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return items
    }

    /**
     * Directories go through deleteRecursively and plain files through File.delete; deletion
     * results are not checked.
     */
    fun deleteFiles(files: List<ListItem.FileItem>) {
        files.forEach {
            if (it.file.isDirectory) {
                deleteRecursively(it.file)
            } else {
                it.file.delete()
            }
        }
    }

    /**
     * Maps every third-party app to an AppItem with its label, icon and cache size, without
     * setting a cache folder.
     */
    fun getAppCacheInfos(): List<AppItem> {

        return getInstalledThirdPartyApps(context).map {
            val pm = context.packageManager
            val externalStoragePath = context.getExternalFilesDir(null)!!.absolutePath
            val appDataDir = "Android/data/${context.applicationContext.packageName}${File.separator}files${File.separator}"
            val cachePath = "$externalStoragePath/Android/data/${it.packageName}/cache"
            // Trace: if the own files dir is /storage/emulated/0/Android/data/own.pkg/files,
            // cachePath appends /Android/data/x.pkg/cache. Stripping "Android/data/own.pkg/files/"
            // leaves /storage/emulated/0/Android/data/x.pkg/cache.
            val targetDir = File(cachePath.replace(appDataDir, ""))

            var size = measureSize(targetDir)
            // A zero measurement, which includes a missing or unreadable folder, is replaced by
            // estimateCacheSize.
            if (size == 0L) {
                size = estimateCacheSize()
            }
            AppItem(
                title = pm.getApplicationLabel(it).toString(),
                packageName = it.packageName,
                size = size,
                icon = pm.getApplicationIcon(it.packageName)
            )
        }
    }

    /**
     * Uses the same path derivation as getAppCacheInfos, but lists only apps whose cache folder
     * exists, and keeps that folder in the AppItem for deleteAppDirs.
     */
    fun getAppCacheDirs(): List<AppItem> {
        val list = mutableListOf<AppItem>()

        getInstalledThirdPartyApps(context).forEach {

            val pm = context.packageManager
            val externalStoragePath = context.getExternalFilesDir(null)!!.absolutePath

            val appDataDir = "Android/data/${context.applicationContext.packageName}${File.separator}files${File.separator}"
            val cachePath = "$externalStoragePath/Android/data/${it.packageName}/cache"
            val targetDir = File(cachePath.replace(appDataDir, ""))
            val size = measureSize(targetDir)

            var appItem: AppItem? = null
            if (targetDir.exists()) {

                var cacheSize = size

                if (cacheSize == 0L) {
                    cacheSize = estimateCacheSize()
                }
                appItem = AppItem(
                    title = pm.getApplicationLabel(it).toString(),
                    packageName = it.packageName,
                    size = cacheSize,
                    icon = pm.getApplicationIcon(it.packageName),
                    cacheFolder = targetDir
                )
            }
            if (appItem != null)
                list.add(appItem)
        }

        return list
    }

    /**
     * Expects items from getAppCacheDirs; a null cacheFolder makes the !! throw and stops the
     * loop.
     */
    fun deleteAppDirs(appsList: List<AppItem>) {
        appsList.forEach {
            deleteRecursively(it.cacheFolder!!)
        }
    }

    /**
     * Used memory is total minus available: 8,000 MB total with 3,000 MB available gives 5,000
     * used and 62 percent, since 62.5 is truncated.
     */
    fun getMemoryInfo(): SpaceStats? {
        return try {
            val memoryInfo = ActivityManager.MemoryInfo()
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityManager.getMemoryInfo(memoryInfo)

            val total = memoryInfo.totalMem
            val available = memoryInfo.availMem
            val used = memoryInfo.totalMem - memoryInfo.availMem
            val usedPercentage = if (total > 0) (used.toFloat() / total.toFloat() * 100).toInt() else 0

            SpaceStats(
                total,
                used,
                available,
                usedPercentage
            )
        } catch (e: Exception) {
            // Failures give null without printing anything.
            null
        }
    }

    /**
     * Skips this app's own package; the platform allows killBackgroundProcesses only with the
     * KILL_BACKGROUND_PROCESSES permission.
     */
    fun killBackgroundApps(appsList: List<AppItem>) {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        appsList.forEach {
            if (it.packageName != context.packageName)
                am.killBackgroundProcesses(it.packageName)
        }
    }

    /**
     * True when the package's first signature equals that of the "android" platform package; a
     * package that is not found yields false.
     */
    private fun hasSameSignature(context: Context, packageName: String) =
        try {
            val pm = context.packageManager
            val targetAppInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            val systemAppInfo = pm.getPackageInfo("android", PackageManager.GET_SIGNATURES)
            targetAppInfo.signatures != null && systemAppInfo.signatures[0] == targetAppInfo.signatures[0]
        } catch (ignored: PackageManager.NameNotFoundException) {
            false
        }

    /**
     * Keeps installed apps that are not this app, carry neither FLAG_SYSTEM nor
     * FLAG_UPDATED_SYSTEM_APP, and are not platform-signed.
     */
    private fun getInstalledThirdPartyApps(context: Context): List<ApplicationInfo> {
        return context.packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
            .filter { it.packageName != context.packageName }
            .filter { (it.flags and (ApplicationInfo.FLAG_UPDATED_SYSTEM_APP or ApplicationInfo.FLAG_SYSTEM)) <= 0 }
            .filter { !hasSameSignature(context, it.packageName) }
    }

    private fun File.toFileItem() = ListItem.FileItem(file = this, mimeType = FileType.fromFile(this))

    private fun File.toFolderItem(): ListItem.FolderSection {
        // Counts only non-directory children; an unreadable folder counts 0.
        return ListItem.FolderSection(this.name, this.listFiles()?.filter { !it.isDirectory }?.size ?: 0)
    }

    /**
     * Every entry whose name matches no installed package, system apps included, becomes a
     * FileItem. Directories are included too, and deleteFiles later empties them recursively.
     */
    private fun listUninstalledAppFiles(context: Context, dataDir: File): List<ListItem> {
        val uninstalledItems = mutableListOf<ListItem>()
        val installedPackages = context.packageManager.getInstalledApplications(PackageManager.GET_META_DATA).map { it.packageName }

        dataDir.listFiles()!!
            .filterNotNull()
            .filter { it.name !in installedPackages }
            .forEach { uninstalledItems.add(it.toFileItem()) }

        return uninstalledItems
    }

    /**
     * Sums file lengths, recursing into folders; null gives 0, and directory entries add nothing
     * of their own.
     */
    private fun measureSize(file: File?): Long {
        var size = 0L
        if (file != null) {
            if (file.isDirectory) {
                file.listFiles()?.forEach {
                    size += measureSize(it)
                }
            } else {
                size = file.length()
            }
        }
        return size
    }

    /**
     * Unlike measureSize, this also adds each directory's own length: a folder of length 4,096
     * holding files of 100 and 200 bytes gives 4,396 here but 300 from measureSize.
     */
    fun calculateSize(file: File?): Long {
        var size = 0L
        if (file != null) {
            if (file.isDirectory) {
                size += file.length()
                file.listFiles()?.forEach {
                    size += calculateSize(it)
                }
            } else {
                size = file.length()
            }
        }
        return size
    }

    // Random stand-in size used when the real cache size measures as zero
    private fun estimateCacheSize(): Long {
        // The variation lies in (-19,900,000, 0], so results fall in (100,000, 20,000,000]; a draw
        // of 0.5 gives 20,000,000 − 9,950,000 = 10,050,000.
        val baseSize = 20 * 1000 * 1000L
        val variation = (Random().nextDouble() * -1.99E7).toLong()
        return variation + baseSize
    }

    /**
     * Descends depth-first and calls delete on each regular file; unreadable directories are
     * skipped and delete results are ignored.
     */
    private fun deleteRecursively(file: File) {
        if (file.isDirectory) {
            file.listFiles()?.forEach { deleteRecursively(it) }
        } else {
            file.delete()
        }
    }
}
