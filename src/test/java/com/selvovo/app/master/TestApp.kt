/*
 * Installs WorkManager's synchronous test instance before App.onCreate, so the work the app
 * enqueues at start goes there; runWork then marks one unique work's delay and constraints as met,
 * which lets it run.
 */
package com.selvovo.app.master

import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import java.util.UUID

/**
 * The app under test: App with WorkManager's test instance, whose driver stands in for the
 * phone's job scheduler (delays passed, network connected).
 */
class TestApp : App() {
    override fun onCreate() {
        WorkManagerTestInitHelper.initializeTestWorkManager(this, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        super.onCreate()
    }

    /** Lets the unique work [name] run now, as the phone would once its delay and constraints are met. */
    fun runWork(name: String): UUID {
        // single() throws unless exactly one work exists under that name.
        val id = WorkManager.getInstance(this).getWorkInfosForUniqueWork(name).get().single().id
        WorkManagerTestInitHelper.getTestDriver(this)!!.apply { setInitialDelayMet(id); setAllConstraintsMet(id) }
        return id
    }
}
