/*
 * Sets StorageCleaner's context, then brings up WorkManager with a default Configuration, once per
 * process.
 */
package com.selvovo.app.master

import android.content.Context
import androidx.work.Configuration
import androidx.work.WorkManager

/**
 * Start-up wiring that no library does here: the context for StorageCleaner, and WorkManager
 * (no initialisation provider runs, and its instance outlives an Application).
 */
object AppInitializer {
    fun initialize(context: Context) {
        StorageCleaner.setContext(context)
        // WorkManager.initialize throws IllegalStateException when called a second time, so a
        // repeated initialize call skips it.
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(context, Configuration.Builder().build())
        }
    }
}
