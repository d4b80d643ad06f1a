package com.selvovo.app.master

import java.io.File

/**
 * A row in a file list: either a folder section header or a file item.
 */
sealed class ListItem {
    /**
     * Each subclass returns one of the ViewType constants.
     */
    abstract val type: Int

    object ViewType {
        const val SECTION = 1
        const val ITEM = 2

        private val VALUES = intArrayOf(SECTION, ITEM)

        /**
         * Returns a copy, so callers cannot change the shared array.
         */
        fun values(): IntArray = VALUES.clone()
    }

    companion object {
        const val TYPE_FILE = ViewType.ITEM
    }

    /**
     * Section header showing a folder title and its item count.
     */
    data class FolderSection(
        val title: String,
        val count: Int
    ) : ListItem() {
        override val type: Int = ViewType.SECTION

        override fun toString(): String = "FolderSectionModel(title=$title, count=$count)"
    }

    /**
     * A file row with its type, selection state and optional dark flag.
     */
    data class FileItem(
        val file: File,
        val mimeType: FileType,
        var selected: Boolean = false,
        var dark: Boolean? = null
    ) : ListItem() {
        override val type: Int = ViewType.ITEM

        /**
         * Computed on every read: a directory is measured through StorageCleaner each time, and a file
         * by its length.
         */
        val size: Long
            get() = if (file.isDirectory) StorageCleaner.calculateSize(file) else file.length()

        override fun toString(): String =
            "FileItemModel(file=$file, mimeType=$mimeType, selected=$selected, dark=$dark)"
    }
}
