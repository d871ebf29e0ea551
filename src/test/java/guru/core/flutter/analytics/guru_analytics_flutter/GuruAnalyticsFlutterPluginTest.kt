/*
 * Drives the analytics plugin through its method channel under Robolectric and checks the effects:
 * uploads reaching a recording collector, a periodic WorkManager job, Firebase consent
 * preferences, and error codes for bad arguments. Only the first test calls initialize, and it
 * depends on order: the ids, screen and user property are set before logEvent so that the upload
 * carries them, and uploads are switched off before the paused event and back on after it.
 */
package guru.core.flutter.analytics.guru_analytics_flutter

import android.content.Context
import androidx.work.WorkManager
import app.guru.testing.FlutterHost
import app.guru.testing.RecordingCollector
import guru.core.analytics.handler.AnalyticsCode
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GuruAnalyticsFlutterPluginTest {
    private val host = FlutterHost()
    private val channel = "flutter.guru.guru_analytics_flutter"

    @Test
    fun initializedEventsReachTheCollectorWithIdsAndPropertiesUntilUploadIsDisabled() {
        val collector = RecordingCollector()
        val init = host.call(
            channel, "initialize", mapOf(
                "baseUrl" to collector.baseUrl, "batchLimit" to 10, "uploadPeriodInSeconds" to 1,
                "delayedInSeconds" to 0, "eventExpiredInDays" to 7, "debug" to false, "xAppId" to "app-9",
                "xDeviceInfo" to "dev-9", "enabledCronet" to false, "uploadIpAddress" to listOf<String>(),
                "dnsMode" to 0, "guruSdkVersion" to "2.0.0",
            )
        )
        assertEquals(true, init.value)
        // Exactly one unique work named SessionActivePeriodic must be enqueued after initialize;
        // finding none or two fails here.
        assertEquals(1, WorkManager.getInstance(host.app).getWorkInfosForUniqueWork("SessionActivePeriodic").get().size)
        for ((method, args) in listOf(
            "setUid" to mapOf("userId" to "u-9"), "setDeviceId" to mapOf("deviceId" to "d-9"),
            "setFirebaseId" to mapOf("firebaseId" to "f-9"), "setAdjustId" to mapOf("adjustId" to "a-9"),
            "setAdId" to mapOf("adId" to "ad-9"), "setScreen" to mapOf("screen" to "menu"),
            "setUserProperty" to mapOf("name" to "vip", "value" to "yes"),
        )) assertTrue(host.call(channel, method, args).isSuccess)
        // Mixed value types: 5_000_000_000 exceeds Int's maximum of 2,147,483,647, so it travels
        // as a Long. The key set asserted below keeps level, big, ratio and name but not flag or
        // list, so the boolean and list values are expected to be dropped.
        val parameters = mapOf("level" to 3, "big" to 5_000_000_000L, "ratio" to 0.5, "name" to "x", "flag" to true, "list" to listOf(1))
        assertTrue(host.call(channel, "logEvent", mapOf("eventName" to "level_up", "parameters" to parameters, "priority" to 1)).isSuccess)
        assertTrue(host.await(15_000) { collector.uploadsOf("level_up").isNotEmpty() })
        val event = collector.event("level_up")
        // Besides the four kept parameters, only screen_name and session_id may appear; any other
        // key fails.
        assertEquals(setOf("level", "big", "ratio", "name", "screen_name", "session_id"), event.getAsJsonObject("params").keySet())
        assertEquals("menu", event.getAsJsonObject("params").getAsJsonObject("screen_name").get("stringValue").asString)
        val ids = event.getAsJsonObject("ids")
        assertEquals(listOf("u-9", "d-9", "f-9", "a-9", "ad-9"),
            listOf("uid", "deviceId", "firebaseId", "adjustId", "adId").map { ids.get(it).asString })
        assertEquals("yes", event.getAsJsonObject("properties").get("vip").asString)
        assertEquals("app-9", collector.uploadsOf("level_up").first().headers["X-APP-ID"])

        // Waits, with the host's default timeout, for a call on the channel whose argument map
        // carries UPLOAD_SUCCESS as its code.
        assertTrue(host.await { host.callsTo(channel).any { it.code == AnalyticsCode.UPLOAD_SUCCESS } })
        val statistic = host.call(channel, "getStatistic").value as Map<*, *>
        assertTrue((statistic["logged"] as Int) >= 1 && (statistic["uploaded"] as Int) >= 1)
        assertTrue((host.call(channel, "getAuditSnapshot").value as String).contains("\"engineInitialized\":true"))
        assertEquals("", host.call(channel, "zipLogs").value)

        assertTrue(host.call(channel, "setEnableUpload", mapOf("enabledUpload" to false)).isSuccess)
        host.call(channel, "logEvent", mapOf("eventName" to "paused"))
        // The condition is never true, so this only lets 3 s pass, and the paused event must not
        // be uploaded during them.
        host.await(3000) { false }
        assertTrue(collector.uploadsOf("paused").isEmpty())
        // No enabledUpload argument is passed, yet the paused event then arrives within 5 s, so a
        // missing flag re-enables uploads and the event held meanwhile is still sent.
        assertTrue(host.call(channel, "setEnableUpload").isSuccess)
        assertTrue(host.await(5000) { collector.uploadsOf("paused").isNotEmpty() })
    }

    @Test
    fun missingNamesAndBlankPropertiesAreRejected() {
        assertEquals("PROPERTY_ERROR", host.call(channel, "logEvent", mapOf("parameters" to mapOf("a" to 1))).errorCode)
        assertEquals("PROPERTY_ERROR", host.call(channel, "setUserProperty", mapOf("name" to "n", "value" to " ")).errorCode)
        assertEquals("PROPERTY_ERROR", host.call(channel, "setUserProperty", mapOf("value" to "v")).errorCode)
        assertTrue(host.call(channel, "unknown").isNotImplemented)
    }

    @Test
    fun consentsGoToFirebaseMissingOnesDenied() {
        assertTrue(host.call(channel, "setConsents", mapOf("ad_storage" to true, "analytics_storage" to true)).isSuccess)
        val consents = host.app.getSharedPreferences("firebase_analytics", Context.MODE_PRIVATE)
        // The two consents given read GRANTED, and the two not passed are stored as DENIED, under
        // consent_-prefixed keys.
        assertEquals(
            listOf("GRANTED", "GRANTED", "DENIED", "DENIED"),
            listOf("AD_STORAGE", "ANALYTICS_STORAGE", "AD_PERSONALIZATION", "AD_USER_DATA").map { consents.getString("consent_$it", null) }
        )
    }

    @Test
    fun appInstanceIdIsAskedOnceThenAnsweredFromTheCache() {
        val first = host.call(channel, "getAppInstanceId")
        // The answer comes later, so the host is idled before its value is read.
        host.idle()
        val id = first.value as String
        assertFalse(id.isBlank())
        // With Firebase's preferences wiped, the same id is still expected, so it must come from
        // what the plugin kept after the first call.
        host.app.getSharedPreferences("firebase_analytics", Context.MODE_PRIVATE).edit().clear().commit()
        val second = host.call(channel, "getAppInstanceId")
        host.idle()
        assertEquals(id, second.value)
    }

    private val MethodCall.code get() = (arguments as? Map<*, *>)?.get("code")
}
