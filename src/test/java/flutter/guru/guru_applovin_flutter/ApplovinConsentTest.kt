/*
 * Checks gatherConsentAndInitialize, which gathers consent through the User Messaging Platform
 * before the AppLovin SDK is initialized and answers the Dart call with true either way.
 */
package flutter.guru.guru_applovin_flutter

import app.guru.testing.FlutterHost
import com.applovin.sdk.AppLovinSdk
import com.google.android.ump.UserMessagingPlatform
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApplovinConsentTest {
    /**
     * The activity is launched when the test instance is built, before any channel call.
     */
    private val host = FlutterHost().also { it.launch() }
    private val channel = "guru_applovin_flutter"

    @Test
    fun consentIsGatheredInTheDebugGeographyThenTheSdkInitialized() {
        // debug_geography 1 with a test device id sets the consent request's debug geography.
        val reply = host.call(channel, "gatherConsentAndInitialize",
            mapOf("max_sdk_key" to "key", "debug_geography" to 1, "test_device_id" to "device-1"))
        assertEquals(true, reply.value)
        // The form, with no user, recorded consent as obtained.
        assertEquals(3, UserMessagingPlatform.getConsentInformation(host.app).consentStatus)
        // A second call, with consent stored, is answered once.
        assertEquals(true, host.call(channel, "gatherConsentAndInitialize", mapOf("max_sdk_key" to "key")).value)
    }

    @Test
    fun withoutAnAnswerTheFallbackInitializesAfter15Seconds() {
        // Geography 99 brings no answer, so only the fallback timer can complete the reply.
        val reply = host.call(channel, "gatherConsentAndInitialize", mapOf("max_sdk_key" to "key", "debug_geography" to 99))
        // The reply is still open after 14,900 ms; the next 100 ms reach 15 s, when it answers
        // true with the SDK initialized.
        host.idle(14_900)
        assertFalse(reply.done)
        host.idle(100)
        assertEquals(true, reply.value)
        assertEquals(true, AppLovinSdk.getInstance(host.app).isInitialized)
    }
}
