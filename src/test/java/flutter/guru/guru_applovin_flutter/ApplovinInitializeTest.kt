/*
 * Checks the first initialize call in a fresh JVM: ads loaded earlier fail, a blank SDK key is
 * refused, and a valid call configures the AppLovin SDK and the mediation networks from the
 * arguments. The UID2 token reaches each network in that network's own form. A second initialize
 * still answers true but keeps the first configuration.
 */
package flutter.guru.guru_applovin_flutter

import app.guru.testing.FlutterHost
import com.amazon.device.ads.AdRegistration
import com.applovin.sdk.AppLovinSdk
import com.inmobi.sdk.InMobiSdk
import com.mobilefuse.sdk.MobileFuseTargetingData
import com.pubmatic.sdk.common.OpenWrapSDK
import com.tradplus.ads.base.network.TPSettingManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Nothing in this JVM initialized the AppLovin SDK before these tests. */
@RunWith(RobolectricTestRunner::class)
class ApplovinInitializeTest {
    private val host = FlutterHost().also { it.launch() }
    private val channel = "guru_applovin_flutter"

    @Test
    fun adsFailBeforeInitializeWhichAfterABlankKeySetsUpTheNetworksOnce() {
        // Before initialize a load gets no error reply; the only sign of failure is one
        // load-failed call sent to Dart.
        host.call(channel, "loadInterstitialAd", mapOf("id" to 1, "adUnitId" to "early"))
        assertEquals("onInterstitialAdLoadFailed", host.callsTo(channel).single().method)
        // A key of only whitespace is refused with the error code "maxSdkKey invalid".
        assertEquals("maxSdkKey invalid", host.call(channel, "initialize", mapOf("max_sdk_key" to " ")).errorCode)

        val reply = host.call(channel, "initialize", mapOf(
            "max_sdk_key" to "key-1", "amazon_appId" to "amazon-1", "user_id" to "user-1", "debug_mode" to true,
            "uid2_token" to "token-1", "pubmatic_store_url" to "https://store.example/app",
            "segments" to "{\"segments\":[{\"k\":1,\"v\":[2,3]},{\"k\":0,\"v\":[4]},{\"k\":5,\"v\":[]}]}",
        ))
        assertEquals(true, reply.value)
        val sdk = AppLovinSdk.getInstance(host.app)
        assertEquals("key-1", sdk.initializationConfiguration.sdkKey)
        assertEquals(listOf(1), sdk.initializationConfiguration.segmentCollection.segments.map { it.key })
        // User id, muted and verbose logging are checked together as a list.
        assertEquals(listOf("user-1", true, true), listOf(sdk.settings.userIdentifier, sdk.settings.isMuted, sdk.settings.isVerboseLogging))
        assertEquals("amazon-1", AdRegistration.getAppKey())
        assertEquals("https://store.example/app", OpenWrapSDK.getApplicationInfo().storeURL.toString())
        assertEquals("token-1", InMobiSdk.getPublisherProvidedUnifiedId().getString("uidapi.com"))
        assertEquals("token-1", OpenWrapSDK.getExternalUserIds().single().id)
        assertEquals("token-1", TPSettingManager.getInstance().userDataInfo.advertisingToken)
        assertEquals("token-1", MobileFuseTargetingData.getExtendedUserId("uidapi.com"))

        // The second call answers true but changes nothing: the SDK key stays "key-1".
        assertEquals(true, host.call(channel, "initialize", mapOf("max_sdk_key" to "key-2")).value)
        assertEquals("key-1", sdk.initializationConfiguration.sdkKey)
    }
}
