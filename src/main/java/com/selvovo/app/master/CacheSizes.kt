package com.selvovo.app.master

/**
 * Storage or memory figures: the total, the used and the free part, and the used share in percent.
 */
data class CacheSizes(
    val cacheSize: Long,
    val usedSpace: Long,
    val freeSpace: Long,
    val percent: Int
)
