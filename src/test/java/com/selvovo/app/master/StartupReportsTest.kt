/*
 * Checks the start-up work against a MockWebServer listening on the port of
 * ServiceFactory.baseUrl, reading each report back with reportFields and matching it on its metric
 * field. Before each test the server is set to answer 200 with an empty body whenever no response
 * is queued, so a test enqueues a 500 only for the one request that should fail. Setup then drains
 * the reports the app's own start already sent. The tests cover the ad configs, notification
 * channel and token handled on start, the launch worker's outcome per status code, and the
 * attribution worker's three outcomes.
 */
package com.selvovo.app.master

import android.app.NotificationManager
import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import com.selvovo.app.master.ads.model.AdConfig
import com.selvovo.app.master.ads.model.AdObjectType
import com.selvovo.app.master.service.web.AttributionSender
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start-up work and the reports it sends to the stats server. */
@RunWith(RobolectricTestRunner::class)
class StartupReportsTest {
    private lateinit var server: MockWebServer
    /**
     * Read fresh on each use, so it sees whatever the app committed to the private settings file
     * in the meantime.
     */
    private val settings get() = app.getSharedPreferences("settings", Context.MODE_PRIVATE)

    @Before
    fun pointAtServer() {
        server = statsServer().apply { (dispatcher as QueueDispatcher).setFailFast(MockResponse()) }
        idle(500)
        while (nextReport(1) != null) Unit // the start before the test reports too
    }

    @After
    fun stop() = server.shutdown()

    /** The fields of the next report; null when none comes. */
    private fun nextReport(seconds: Long = 5) = server.takeRequest(seconds, TimeUnit.SECONDS)?.let(::reportFields)

    @Test
    fun eachStartStoresTheThreeConfigsAndTheChannelOnceAndSendsTheTokenOnce() {
        settings.edit().clear().commit() // a first start: no token yet
        // An unknown key in the ads file; the start must remove it, since the keys are later
        // checked to be exactly the three configs.
        app.getSharedPreferences("ads", Context.MODE_PRIVATE).edit().putString("old", "{}").commit()
        // Two starts in a row with the same checks after each, so a second start must neither
        // duplicate configs nor keep stale ones, and must leave only one notification channel.
        repeat(2) {
            app.onCreate()
            idle()
            val configs = app.getSharedPreferences("ads", Context.MODE_PRIVATE).all
            assertEquals(setOf("banner", "native", "rect_banner"), configs.keys)
            // Asking for Native must return only Native configs, none of another type.
            assertEquals(listOf(AdObjectType.Native), AdConfigRepository.getAdConfigs(AdObjectType.Native).map(AdConfig::type))
            assertEquals(AdObjectType.MediumRectangleBanner, AdConfigRepository.getAdConfigs(AdObjectType.MediumRectangleBanner).single().type)
        }
        assertTrue(AdConfigRepository.userAgent().isNotEmpty())
        val channels = app.getSystemService(NotificationManager::class.java).notificationChannels
        assertEquals(listOf(app.packageName), channels.map { it.id })
        val token = AdConfigRepository.token()!!
        val report = nextReport()!!
        assertEquals("Token", report["metric"])
        assertEquals(token, report["token"])
        // After two starts exactly one Token report arrives; any second one within a second fails
        // the test.
        assertNull("token asked for and sent again", nextReport(1))
    }

    @Test
    fun launchReportSucceedsOn200AndRetriesOtherwise() {
        // The first pass uses the default 200 and expects SUCCEEDED; the second queues one 500 and
        // restarts the app so the launch work is enqueued again, and a worker asking for retry
        // goes back to ENQUEUED.
        for (expected in listOf(WorkInfo.State.SUCCEEDED, WorkInfo.State.ENQUEUED)) {
            if (expected == WorkInfo.State.ENQUEUED) { server.enqueue(MockResponse().setResponseCode(500)); app.onCreate() }
            val id = app.runWork("postAppLaunch")
            assertEquals("AppLaunch", nextReport()!!["metric"])
            var info = WorkManager.getInstance(app).getWorkInfoById(id).get()
            // Polls up to 51 times, 100 ms apart (about five seconds), while the work is still
            // RUNNING, since the worker may finish after its request has already reached the
            // server.
            for (i in 0..50) if (info.state != WorkInfo.State.RUNNING) break else { Thread.sleep(100); info = WorkManager.getInstance(app).getWorkInfoById(id).get() }
            assertEquals(expected, info.state)
        }
    }

    @Test
    fun attributionFailsOnBlankRsSucceedsOn200AndRetriesOtherwise() = runBlocking {
        // Builds the worker directly, outside WorkManager, so doWork's Result is seen as is; rs is
        // its only input.
        fun worker(rs: String) = TestListenableWorkerBuilder<AttributionSender>(app).setInputData(workDataOf("rs" to rs)).build()
        // A blank rs, here a single space, fails at once and sends nothing.
        assertEquals(Result.failure(), worker(" ").doWork())
        assertNull(nextReport(1))

        assertEquals(Result.success(), worker("r-1").doWork())
        val report = nextReport()!!
        assertEquals(listOf("AttributionData", "r-1", "Attr"), listOf(report["metric"], report["Rdid"], report["type"]))
        assertTrue(settings.getBoolean("attribution_sent", false))
        server.enqueue(MockResponse().setResponseCode(500))
        assertEquals(Result.retry(), worker("r-1").doWork())
        // A 500 on a repeat send turns the result into retry and clears the attribution_sent flag
        // the success had set; reading with default true shows the flag is written false, not
        // removed.
        assertFalse(settings.getBoolean("attribution_sent", true))
    }
}
