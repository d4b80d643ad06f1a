/*
 * Pairs a folder with an optional icon resource and title, both mutable.
 */
package com.selvovo.app.master

import java.io.File

data class FolderModel(
    val folder: File,
    var iconRes: Int?,
    var title: String? = null
)
