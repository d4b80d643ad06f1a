/*
 * Robolectric tests that run ad loads against a MockWebServer stats server and read back the
 * decoded reports. Configs are stored through AdConfigRepository, and loads run off the test
 * thread while it idles. Each report is decoded with reportFields and kept only if its type is
 * Action. The tests cover the finish screen's ad row, AdAdapter rebinding, the order in which
 * loadAnyAd tries configs, and a sender that keeps working after a failed post.
 */
package com.selvovo.app.master

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.NativeAd
import com.selvovo.app.master.ads.model.AdConfig
import com.selvovo.app.master.ads.model.AdContainer
import com.selvovo.app.master.ads.model.AdObjectType
import com.selvovo.app.master.ads.model.AdObjectType.*
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Ads: loading through the Audience Network stand-in, the finish screen's ad list, the action reports. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private lateinit var server: MockWebServer

    @Before
    fun setUp() {
        // setFailFast makes the queue dispatcher answer every request with this default 200
        // response instead of waiting for an enqueued one.
        server = statsServer().apply { (dispatcher as QueueDispatcher).setFailFast(MockResponse()) }
    }

    @After
    fun tearDown() = server.shutdown()

    private fun save(vararg configs: AdConfig) {
        // Clears every earlier config first, so only the configs given here exist.
        AdConfigRepository.reset()
        configs.forEach { AdConfigRepository.saveConfig(it.key, it, AdConfig::class.java, AdConfigRepository.mAdsStorage) }
    }

    /** The ad reports received until the server is quiet for 2 s, as their decoded fields. */
    private fun reports(): List<Map<String, String>> = generateSequence { server.takeRequest(2, TimeUnit.SECONDS) }
        .map(::reportFields)
        .filter { it["type"] == "Action" }.toList()

    private fun load(vararg types: AdObjectType) = load { AdRepository.loadAnyAd(arrayOf(*types)) }

    private fun load(block: suspend () -> AdContainer?): AdContainer? {
        // The block runs on a pool thread while this thread loops on idle() until the future
        // completes. get then returns the container, or rethrows the block's failure wrapped in an
        // ExecutionException.
        val done = CompletableFuture.supplyAsync { runBlocking { block() } }
        while (!done.isDone) idle()
        return done.get()
    }

    /**
     * The !! fails the test when the expected report is absent, and a missing field reads as null.
     */
    private fun fields(report: Map<String, String>?) = listOf("plId", "plKey", "plType", "message").map { report!![it] }

    @Test
    fun finishScreenShowsTheLoadedAdInItsModeAndReportsEachStep() {
        save(AdConfig("N1", true, "nk", Native))
        val tab = OpenTab(2)
        // 5L shl 20 is 5,242,880 bytes, which the screen shows as "5.0 Mb".
        tab.navController.navigate(R.id.finishFragment, bundleOf("from" to 2, "size" to (5L shl 20)))
        idle(1000)
        val screen = tab.screen.requireView()
        assertEquals("5.0 Mb freed", screen.findViewById<TextView>(R.id.freed_size).text.toString())
        val list = screen.findViewById<RecyclerView>(R.id.ads_list)
        assertTrue((list.adapter as AdAdapter).items.single() is AdContainer.NativeContainer)
        val ad = list.getChildAt(0)
        // With from 2 the call-to-action gets the cache background.
        assertEquals(R.drawable.button_bg_cache, shadowOf(ad.findViewById<View>(R.id.native_ad_call_to_action).background).createdFromResId)
        // Clicking the title is what produces the Click report, and no Impression report is
        // expected.
        ad.findViewById<View>(R.id.native_ad_title).performClick()
        val sent = reports()
        assertEquals(listOf("Click", "LoadSuccess", "Requested"), sent.map { it.getValue("action") }.sorted())
        sent.forEach { assertEquals(listOf("N1", "nk", "Native", null), fields(it)) }
        // Under Robolectric, Build.MODEL reads "robolectric".
        sent.forEach { assertEquals(listOf(app.packageName, "robolectric", "fb"), listOf(it["packagename"], it["devicemodel"], it["source"])) }

        // A blank placement id: an error container, which the list does not show.
        save(AdConfig("", true, "bk", Native))
        // No size is passed this time, because only the ad list is checked.
        tab.navController.navigate(R.id.finishFragment, bundleOf("from" to 0))
        idle(1000)
        assertEquals(0, tab.screen.requireView().findViewById<RecyclerView>(R.id.ads_list).adapter!!.itemCount)
        val failed = reports().associateBy { it["action"] }
        assertEquals(setOf("Requested", "LoadFailed"), failed.keys)
        assertEquals(listOf("", "bk", "Native", null), fields(failed["Requested"]))
        // The SDK's error text is carried as the message of the LoadFailed report.
        assertTrue(failed["LoadFailed"]!!["message"]!!.contains("Ad Placement Id is null!"))
    }

    @Test
    fun reboundHoldersShowOnlyTheirOwnAd() {
        // Two banners and one native ad; view type 1 is a banner holder and view type 0 a native
        // one.
        val banners = (1..2).map { AdContainer.BannerContainer(Banner, AdView(app, "B$it", AdSize.BANNER_HEIGHT_50)) }
        val adapter = AdAdapter(app, 0).apply { items += banners; items += AdContainer.NativeContainer(NativeAd(app, "N")) }
        val parent = FrameLayout(app)
        val (a, b) = List(2) { adapter.onCreateViewHolder(parent, 1) }
        val shown = { h: RecyclerView.ViewHolder -> h.itemView.findViewById<ViewGroup>(R.id.container).let { c -> List(c.childCount, c::getChildAt) } }
        // Rebinding holder a must drop banner 0's view, leaving only banner 1 in its container.
        adapter.onBindViewHolder(a, 0); adapter.onBindViewHolder(a, 1) // recycled for the second banner
        assertEquals(listOf(banners[1].get()), shown(a))
        // The same banner view is bound into holder b, so it must now sit in b's container.
        adapter.onBindViewHolder(b, 1) // the same banner in another holder
        assertEquals(listOf(banners[1].get()), shown(b))
        // A native holder that showed another ad's texts, bound to the blank ad.
        val native = adapter.onCreateViewHolder(parent, 0)
        val texts = listOf(R.id.native_ad_title, R.id.native_ad_social_context, R.id.native_ad_body, R.id.native_ad_sponsored_label)
            .map { native.itemView.findViewById<TextView>(it).apply { text = "old" } }
        // The never-loaded ad has no texts, so binding must clear each of the four fields to an
        // empty string rather than keep "old".
        adapter.onBindViewHolder(native, 2)
        assertEquals(List(4) { "" }, texts.map { it.text.toString() })
    }

    @Test
    fun loadAnyAdTriesEachEnabledConfigOfTheTypesOnceUntilOneLoads() {
        save(AdConfig("B1", true, "banner", Banner))
        // A Banner config is not of the asked type, so nothing loads and nothing is reported.
        assertNull(load(Native))
        assertEquals(emptyList<Any>(), reports())

        // Three blank or space-only placement ids and one disabled config; the disabled config
        // must never be requested.
        save(AdConfig("", true, "b1", Native), AdConfig("", true, "b2", Native), AdConfig(" ", true, "b3", Native), AdConfig("X", false, "off", Native))
        val failed = load(Native) as AdContainer.NativeContainer
        assertFalse(failed.success)
        assertEquals("Ad Placement Id is null!", failed.error?.message)
        val tried = listOf("b1", "b2", "b3")
        // Each enabled config is tried exactly once: Requested and LoadFailed both list b1, b2 and
        // b3.
        assertEquals(mapOf("Requested" to tried, "LoadFailed" to tried), reports().groupBy({ it["action"] }, { it.getValue("plKey") }).mapValues { it.value.sorted() })

        save(AdConfig("", true, "b", Native), AdConfig("R", true, "rect_banner", MediumRectangleBanner))
        // The native config fails, so the next type in the array, the medium rectangle, is loaded.
        val rect = load(Native, MediumRectangleBanner) as AdContainer.BannerContainer
        assertEquals(MediumRectangleBanner, rect.type)
        assertTrue(rect.success)

        save(AdConfig("N", true, "n", Native), AdConfig("B", true, "banner", Banner))
        // loadBannerAd picks the Banner config even though an enabled Native config exists.
        assertEquals(Banner, load { AdViewModel.loadBannerAd() }!!.type)
    }

    @Test
    fun aFailedReportDoesNotSilenceTheNextOnes() {
        val sender = AdActionSender(app)
        // With the server down, the Click post fails.
        server.shutdown()
        sender.sendAdAction(AdAction.Click, AdConfig("P", true, "k", Native), null)
        // Gives the failing post time to end before the server is back.
        Thread.sleep(1000)
        server = statsServer().apply { (dispatcher as QueueDispatcher).setFailFast(MockResponse()) }
        sender.sendAdAction(AdAction.Impression, AdConfig("P", true, "k", Native), "seen")
        // Only the Impression arrives, with its message; the lost Click is not sent again.
        assertEquals(listOf(mapOf("action" to "Impression", "message" to "seen")), reports().map { it.filterKeys { k -> k in setOf("action", "message") } })
    }
}
