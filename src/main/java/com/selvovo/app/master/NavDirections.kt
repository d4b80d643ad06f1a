/*
 * Builds NavDirections for the RAM, cache and storage graphs from an action id and an argument
 * Bundle. Every finish action goes through toFinish, which packs the flow number under "from" and
 * the freed bytes under "size", the keys FinishFragmentArgs.fromBundle reads.
 */
package com.selvovo.app.master

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections

/**
 * The actions of the three graphs (res/navigation), as the screens name them.
 */
class GraphAction(private val actionId: Int, private val arguments: Bundle = Bundle()) : NavDirections {
    override fun getActionId(): Int = actionId

    override fun getArguments(): Bundle = arguments
}

/** Opens the finish screen with [FinishFragmentArgs]. */
private fun toFinish(from: Int, size: Long) = GraphAction(R.id.action_to_finish, bundleOf("from" to from, "size" to size))

object RamDirections {
    // Actions without arguments get the default empty Bundle.
    fun actionRamToDetails(): NavDirections = GraphAction(R.id.action_ram_to_details)

    fun actionToFinish(from: Int, size: Long): NavDirections = toFinish(from, size)
}

object CacheDirections {
    fun actionCacheMainToCacheList(): NavDirections = GraphAction(R.id.action_cache_main_to_list)

    fun actionToFinish(from: Int, size: Long): NavDirections = toFinish(from, size)
}

object StorageDirections {
    fun actionToFinish(from: Int, size: Long): NavDirections = toFinish(from, size)
}
