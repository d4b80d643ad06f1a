/*
 * One app entry whose size, selection and cache folder can change in place.
 */
package com.selvovo.app.master

import android.graphics.drawable.Drawable
import java.io.File

data class AppItem(
    val title: String,
    val packageName: String,
    var size: Long,
    val icon: Drawable? = null,
    var selected: Boolean = false,
    var cacheFolder: File? = null
)
