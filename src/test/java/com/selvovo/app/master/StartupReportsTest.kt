package com.selvovo.app.master

import android.app.NotificationManager
import android.content.Context
import android.util.Base64
import androidx.work.ListenableWorker.Result
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import com.selvovo.app.master.ads.model.AdConfig
import com.selvovo.app.master.ads.model.AdObjectType
import com.selvovo.app.master.service.web.AttributionSender
import java.net.URLDecoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 2, 13 and 14: the start-up work and the reports it sends to the stats server. */
@RunWith(RobolectricTestRunner::class)
class StartupReportsTest {
    private val server = MockWebServer()
    private val settings get() = app.getSharedPreferences("settings", Context.MODE_PRIVATE)

    @Before
    fun pointAtServer() {
        idle(500) // the start before the test sends its token elsewhere first
        server.start()
        ServiceFactory.baseUrl = server.url("/").toString()
    }

    @After
    fun stop() = server.shutdown()

    private fun respond(vararg codes: Int) = codes.forEach { server.enqueue(MockResponse().setResponseCode(it)) }

    /** The fields of the next report, read back from RequestSigner's encoding; null when none comes. */
    private fun nextReport(seconds: Long = 5): Map<String, String>? {
        val body = server.takeRequest(seconds, TimeUnit.SECONDS)?.body?.readUtf8() ?: return null
        val text = String(Base64.decode(body.trim('"').substringBefore('.'), Base64.URL_SAFE))
        return text.trim().split("&").associate { URLDecoder.decode(it.substringBefore("="), "utf-8") to URLDecoder.decode(it.substringAfter("="), "utf-8") }
    }

    @Test
    fun eachStartStoresTheThreeConfigsAndTheChannelOnceAndSendsTheTokenOnce() {
        respond(200, 200)
        settings.edit().clear().commit() // a first start: no token yet
        app.getSharedPreferences("ads", Context.MODE_PRIVATE).edit().putString("old", "{}").commit()
        repeat(2) {
            app.onCreate()
            idle()
            val configs = app.getSharedPreferences("ads", Context.MODE_PRIVATE).all
            assertEquals(setOf("banner", "native", "rect_banner"), configs.keys)
            assertEquals(listOf(AdObjectType.Native), AdConfigRepository.getAdConfigs(AdObjectType.Native).map(AdConfig::type))
            assertEquals(AdObjectType.MediumRectangleBanner, AdConfigRepository.getAdConfigs(AdObjectType.MediumRectangleBanner).single().type)
        }
        val channels = app.getSystemService(NotificationManager::class.java).notificationChannels
        assertEquals(listOf(app.packageName), channels.map { it.id })
        val token = AdConfigRepository.token()!!
        val report = nextReport()!!
        assertEquals("Token", report["metric"])
        assertEquals(token, report["token"])
        assertNull("token asked for and sent again", nextReport(1))
    }

    @Test
    fun launchReportSucceedsOn200AndRetriesOtherwise() {
        respond(200, 500)
        for (expected in listOf(WorkInfo.State.SUCCEEDED, WorkInfo.State.ENQUEUED)) {
            if (expected == WorkInfo.State.ENQUEUED) { settings.edit().clear().commit(); app.onCreate() }
            val id = app.runWork("postAppLaunch")
            assertEquals("AppLaunch", nextReport()!!["metric"])
            var info = WorkManager.getInstance(app).getWorkInfoById(id).get()
            for (i in 0..50) if (info.state != WorkInfo.State.RUNNING) break else { Thread.sleep(100); info = WorkManager.getInstance(app).getWorkInfoById(id).get() }
            assertEquals(expected, info.state)
        }
    }

    @Test
    fun attributionFailsOnBlankRsSucceedsOn200AndRetriesOtherwise() = runBlocking {
        fun worker(rs: String) = TestListenableWorkerBuilder<AttributionSender>(app).setInputData(workDataOf("rs" to rs)).build()
        assertEquals(Result.failure(), worker(" ").doWork())
        assertEquals(0, server.requestCount)

        respond(200, 500)
        assertEquals(Result.success(), worker("r-1").doWork())
        val report = nextReport()!!
        assertEquals(listOf("AttributionData", "r-1", "Attr"), listOf(report["metric"], report["Rdid"], report["type"]))
        assertTrue(settings.getBoolean("attribution_sent", false))
        assertEquals(Result.retry(), worker("r-1").doWork())
        assertFalse(settings.getBoolean("attribution_sent", true))
    }
}
