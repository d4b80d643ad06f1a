/*
 * Sorts files into display categories by their lowercased extension, and each category carries a
 * drawable icon resource.
 */
package com.selvovo.app.master

import java.io.File

enum class FileType(val iconRes: Int) {
    IMAGE(R.drawable.ic_pics),
    VIDEO(R.drawable.ic_play),
    AUDIO(R.drawable.ic_tracks),
    DOCS(R.drawable.ic_docs),
    APPS(R.drawable.ic_apps),
    FOLDER(R.drawable.ic_folder),
    TEMP(R.drawable.ic_file),
    OTHER(R.drawable.ic_downloads);

    companion object {
        private val audioExtensions = listOf(
            "aac", "3ga", "acp", "wav", "wave", "mp3", "ogg", "gsm",
            "dct", "flac", "au", "aiff", "vox", "wma"
        )
        private val videoExtensions = listOf(
            "avi", "flv", "mkv", "mov", "mp4", "webm", "wmv",
            "vob", "mpg", "mpeg", "m4v", "3gp"
        )
        private val imageExtensions = listOf(
            "jpg", "jpeg", "png", "webp", "gif"
        )
        private val docExtensions = listOf("doc", "docx", "xls", "xlsx", "pdf", "txt", "rtf")
        private val tempExtensions = listOf("temp", "tmp", "js", "log")

        /**
         * Checks run in this order: video, audio, image, docs, temp, then apk, and only after
         * those whether the file is a directory. So a folder named "clips.mp4" becomes VIDEO.
         * Matching ignores case, so "PHOTO.JPG" gives IMAGE. A plain file with no extension falls
         * to OTHER.
         */
        fun fromFile(file: File): FileType = when {
            videoExtensions.contains(file.extension.lowercase()) -> VIDEO
            audioExtensions.contains(file.extension.lowercase()) -> AUDIO
            imageExtensions.contains(file.extension.lowercase()) -> IMAGE
            docExtensions.contains(file.extension.lowercase()) -> DOCS
            tempExtensions.contains(file.extension.lowercase()) -> TEMP
            file.extension.lowercase() == "apk" -> APPS
            file.isDirectory -> FOLDER
            else -> OTHER
        }
    }
}
