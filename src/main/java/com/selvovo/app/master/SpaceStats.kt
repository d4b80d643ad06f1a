package com.selvovo.app.master

/**
 * Storage or memory figures: the total, the used and the free part, and the used share in percent.
 */
data class SpaceStats(
    val totalSpace: Long,
    val usedSpace: Long,
    val freeSpace: Long,
    val percent: Int
)
