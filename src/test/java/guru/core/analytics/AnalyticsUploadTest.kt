/*
 * Runs the engine behind GuruAnalytics.INSTANCE against a local RecordingCollector, with batches
 * of at most 2 events, a 2 s upload period and no start delay. The collector and the callback
 * codes sit in the companion and the engine is built once, so state carries between tests; a test
 * that sets a failing status must set 200 again. pendingRows and storedRows read the event table
 * directly to show how a row moves from pending (state 0) to deleted after a successful upload.
 * Tests cover batching and headers, a failed upload, ids and properties in the JSON, event
 * handlers, and the audit snapshot and log zip.
 */
package guru.core.analytics

import app.guru.testing.FlutterHost
import app.guru.testing.RecordingCollector
import guru.core.analytics.data.db.GuruAnalyticsDatabase
import guru.core.analytics.handler.AnalyticsCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipFile

/** The engine as GuruAnalytics.INSTANCE runs it, against a local collector: batches of 2, every 2 s. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsUploadTest {
    private val host = FlutterHost()
    private val analytics get() = GuruAnalytics.INSTANCE

    companion object {
        val collector = RecordingCollector()
        val callbackCodes = CopyOnWriteArrayList<Int>()
        @Volatile var initialized = false
    }

    @Before
    fun initializeOnce() {
        // Set before build, so later test instances skip setup even though JUnit creates each one
        // anew.
        if (initialized) return
        initialized = true
        GuruAnalytics.Builder(host.app, "9.9.9")
            .setBatchLimit(2)
            .setUploadPeriodInSeconds(2)
            .setStartUploadDelayInSecond(0)
            .setUploadEventBaseUrl(collector.baseUrl)
            .setXAppId("app-1")
            .setXDeviceInfo("device-1")
            .isPersistableLog(true)
            .setEventHandlerCallback { code, _ -> callbackCodes += code }
            .build()
    }

    /**
     * Counts rows of that event still waiting to be uploaded (state 0).
     */
    private fun pendingRows(eventName: String): Int =
        GuruAnalyticsDatabase.getInstance().readableDatabase
            .rawQuery("SELECT COUNT(*) FROM event WHERE event = ? AND state = 0", arrayOf(eventName))
            .use { it.moveToFirst(); it.getInt(0) }

    /**
     * Counts rows in any state, so zero means the row was deleted.
     */
    private fun storedRows(eventName: String): Int =
        GuruAnalyticsDatabase.getInstance().readableDatabase
            .rawQuery("SELECT COUNT(*) FROM event WHERE event = ?", arrayOf(eventName))
            .use { it.moveToFirst(); it.getInt(0) }

    @Test
    fun loggedEventsGoUpInBatchesWithHeadersAndAreThenDeleted() {
        // The engine's own session_active upload shows the engine is running before uploads are
        // switched off.
        assertTrue(host.await(10_000) { collector.uploadsOf("session_active").isNotEmpty() })
        analytics.setEnableUpload(false)
        repeat(3) { analytics.logEvent("batch_$it") }
        // With uploads off, the three events wait as pending rows.
        assertTrue(host.await { (0..2).all { pendingRows("batch_$it") == 1 } })
        analytics.setEnableUpload(true)
        assertTrue(host.await(15_000) { (0..2).all { collector.uploadsOf("batch_$it").isNotEmpty() } })
        val batches = collector.uploads.filter { upload -> upload.eventNames.any { it.startsWith("batch_") } }
        // With batch limit 2, three events go up as 2 plus 1; sorting makes the check independent
        // of upload order.
        assertEquals(listOf(1, 2), batches.map { it.events.size }.sorted())
        val upload = batches.first()
        assertEquals("gzip", upload.headers["Content-Encoding"])
        assertEquals("app-1", upload.headers["X-APP-ID"])
        assertEquals("device-1", upload.headers["X-DEVICE-INFO"])
        // The version given to the Builder travels in deviceInfo.gurusdkVersion.
        assertEquals("9.9.9", upload.body.getAsJsonObject("deviceInfo").get("gurusdkVersion").asString)
        // Rows are deleted after a successful upload.
        assertTrue(host.await { (0..2).all { storedRows("batch_$it") == 0 } })
        // At least 3, since the engine's own events count as uploaded too.
        assertTrue(analytics.getEventsStatics().eventCountUploaded >= 3)
    }

    @Test
    fun aFailedUploadLeavesTheEventsPendingForTheNextPeriod() {
        // The collector is shared, so this failing status affects every upload until 200 is set
        // again below.
        collector.status = 500
        analytics.logEvent("retried")
        assertTrue(host.await(15_000) { collector.uploadsOf("retried").isNotEmpty() })
        // After the 500 reply the row is back in state 0, not deleted, so the next period sends it
        // again.
        assertTrue(host.await { pendingRows("retried") == 1 })
        collector.status = 200
        assertTrue(host.await(15_000) { collector.uploadsOf("retried").any { it.status == 200 } })
        // Once an upload is answered 200 the row is deleted.
        assertTrue(host.await { storedRows("retried") == 0 })
        assertTrue(AnalyticsCode.UPLOAD_FAIL in callbackCodes)
    }

    @Test
    fun idsScreenAndPropertiesTravelWithTheNextEvents() {
        analytics.setUid("u-1")
        analytics.setDeviceId("d-1")
        analytics.setAdId("ad-1")
        analytics.setFirebaseId("f-1")
        analytics.setAdjustId("adj-1")
        analytics.setScreen("shop")
        analytics.setUserProperty("tier", "gold")
        analytics.setUserProperty("temp", "x")
        analytics.removeUserProperty("temp")
        // The removed property is gone at once from peakUserProperties.
        assertFalse("temp" in analytics.peakUserProperties())
        var properties: Map<String, String>? = null
        // The assertion on the next line only holds if this callback has run by then.
        analytics.getUserProperties { properties = it }
        assertEquals("gold", properties!!["tier"])
        // A parameter with a null value is left out of the event.
        analytics.logEvent("purchase", itemCategory = "coins", value = 3, parameters = mapOf("price" to 1.5, "none" to null))
        assertTrue(host.await(15_000) { collector.uploadsOf("purchase").any { it.status == 200 } })
        // Read from an upload answered 200, so a copy from a failed try is never picked.
        val event = collector.event("purchase")
        val ids = event.getAsJsonObject("ids")
        assertEquals(listOf("u-1", "d-1", "ad-1", "f-1", "adj-1"),
            listOf("uid", "deviceId", "adId", "firebaseId", "adjustId").map { ids.get(it).asString })
        val params = event.getAsJsonObject("params")
        // Each param is an object with one typed field: stringValue, intValue or floatValue.
        assertEquals("shop", params.getAsJsonObject("screen_name").get("stringValue").asString)
        assertEquals("coins", params.getAsJsonObject("item_category").get("stringValue").asString)
        assertEquals(3, params.getAsJsonObject("value").get("intValue").asInt)
        assertEquals(1.5, params.getAsJsonObject("price").get("floatValue").asDouble, 0.0)
        assertFalse(params.has("none"))
        val sent = event.getAsJsonObject("properties")
        assertEquals("gold", sent.get("tier").asString)
        assertFalse(sent.has("temp"))
    }

    @Test
    fun handlersGetTheCodesUntilRemoved() {
        assertTrue(host.await { AnalyticsCode.STATE_START_WORK in callbackCodes })
        assertTrue(AnalyticsCode.INIT_DEVICE_INFO in callbackCodes)
        val codes = CopyOnWriteArrayList<Int>()
        // Kept in a val so the same instance is given to add and remove.
        val handler: (Int, String) -> Unit = { code, _ -> codes += code }
        analytics.addEventHandler(handler)
        analytics.logEvent("handled")
        assertTrue(host.await(15_000) { AnalyticsCode.UPLOAD_SUCCESS in codes })
        analytics.removeEventHandler(handler)
        codes.clear()
        analytics.logEvent("unhandled")
        assertTrue(host.await(15_000) { collector.uploadsOf("unhandled").isNotEmpty() })
        // A further 500 ms, so codes that arrive late would still show up before the check.
        host.await(500) { false }
        assertTrue(codes.isEmpty())
    }

    @Test
    fun auditSnapshotAndLogZip() {
        // The snapshot is JSON text that reports the engine as initialized.
        assertTrue(host.await { GuruAnalytics.INSTANCE.snapshotAnalyticsAudit().contains("\"engineInitialized\":true") })
        assertTrue(host.await { analytics.zipLogs(host.app) != null })
        val zip = analytics.zipLogs(host.app)!!
        // The zip holds only analytics.log, since isPersistableLog(true) writes that file.
        ZipFile(zip).use { assertEquals(listOf("analytics.log"), it.entries().toList().map { entry -> entry.name }) }
    }
}
