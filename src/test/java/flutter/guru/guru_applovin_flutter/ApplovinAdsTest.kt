/*
 * Drives the AppLovin plugin only through its method channel and checks both the replies and the
 * calls it sends back to Dart. Each test starts from an initialized plugin with the record of sent
 * calls cleared, so dartMethods lists only what that test caused. Interstitial and rewarded ads go
 * load, show, dispose; banners and MRECs are also checked as views in the activity, keyed by the
 * ad id, through hiding, orientation changes and disposal. The last MREC test destroys the
 * activity to show that every ad is dropped with it.
 */
package flutter.guru.guru_applovin_flutter

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.guru.testing.FlutterHost
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApplovinAdsTest {
    private val host = FlutterHost()
    private val channel = "guru_applovin_flutter"
    /**
     * Lazy, so the activity is launched when initialize first touches it, before the channel call
     * that needs it.
     */
    private val activity by lazy { host.launch() }

    @Before
    fun initialize() {
        activity
        assertEquals(true, host.call(channel, "initialize", mapOf("max_sdk_key" to "key")).value)
        // Clears the calls made during initialize, so each test's assertions on dartMethods start
        // from empty.
        host.sent.clear()
    }

    private fun dartMethods() = host.callsTo(channel).map { it.method }

    @Test
    fun interstitialLoadsShowsAndHides() {
        // The loaded callback has already been sent when the reply returns, so the next assertion
        // can check it at once.
        assertTrue(host.call(channel, "loadInterstitialAd", mapOf("id" to 7, "adUnitId" to "inter", "adAmazonSlotId" to "slot")).isSuccess)
        assertEquals(listOf("onInterstitialAdLoaded"), dartMethods())
        assertEquals(true, host.call(channel, "isInterstitialAdLoaded", mapOf("id" to 7)).value)
        assertEquals(AdStatus.LOADED, host.call(channel, "getInterstitialAdState", mapOf("id" to 7)).value)
        assertEquals(true, host.call(channel, "showInterstitialAd", mapOf("id" to 7, "placement" to "end")).value)
        // One show sends four calls in this order; the impression at index 2 is read next.
        assertEquals(listOf("onInterstitialAdLoaded", "onInterstitialAdDisplayed", "onAdImpression", "onInterstitialAdHidden"), dartMethods())
        val impression = host.callsTo(channel)[2].arguments as Map<*, *>
        // The placement passed to show appears inside the impression's JSON payload string.
        assertTrue((impression["payload"] as String).contains("\"placement\":\"end\""))
        // A shown interstitial no longer counts as loaded, so a second show is refused with
        // ad_not_loaded.
        assertEquals(false, host.call(channel, "isInterstitialAdLoaded", mapOf("id" to 7)).value)
        assertEquals("ad_not_loaded", host.call(channel, "showInterstitialAd", mapOf("id" to 7)).errorCode)
        assertTrue(host.call(channel, "disposeInterstitialAd", mapOf("id" to 7)).isSuccess)
        // After disposal the id is unknown, which gives ad_not_found instead of a state.
        assertEquals("ad_not_found", host.call(channel, "getInterstitialAdState", mapOf("id" to 7)).errorCode)
    }

    @Test
    fun interstitialCallsWithoutIdOrUnitOrAdAreRefused() {
        // Each check fails before any ad is looked up: a missing id, then an empty unit id, then
        // an id never loaded.
        assertEquals("no_hash_id", host.call(channel, "loadInterstitialAd", mapOf("adUnitId" to "inter")).errorCode)
        assertEquals("no_adunit_id", host.call(channel, "loadInterstitialAd", mapOf("id" to 8, "adUnitId" to "")).errorCode)
        assertEquals("no_ad_for_id", host.call(channel, "isInterstitialAdLoaded", mapOf("id" to 99)).errorCode)
        assertEquals("ad_not_found", host.call(channel, "disposeInterstitialAd", mapOf("id" to 99)).errorCode)
    }

    @Test
    fun rewardedAdRewardsBeforeHiding() {
        host.call(channel, "loadRewardedVideoAd", mapOf("id" to 3, "adUnitId" to "rv"))
        assertEquals(AdStatus.LOADED, host.call(channel, "getRewardedAdState", mapOf("id" to 3)).value)
        assertEquals(true, host.call(channel, "showRewardedVideoAd", mapOf("id" to 3, "placement" to "bonus")).value)
        val methods = dartMethods()
        // The range starts at 0, so a missing reward call (index -1) fails too, and the reward
        // must come before the hide.
        assertTrue(methods.indexOf("onRewardedVideoUserRewarded") in 0 until methods.indexOf("onRewardedVideoAdHidden"))
        assertEquals("ad_not_loaded", host.call(channel, "showRewardedVideoAd", mapOf("id" to 3)).errorCode)
        assertTrue(host.call(channel, "disposeRewardedAd", mapOf("id" to 3)).isSuccess)
        assertEquals("ad_not_found", host.call(channel, "getRewardedAdState", mapOf("id" to 3)).errorCode)
    }

    /**
     * The banner's container carries the ad id (4) as its view id, with the ad view as its first
     * child; null once the container is removed.
     */
    private fun bannerView(): MaxAdView? = activity.findViewById<ViewGroup>(4)?.getChildAt(0) as MaxAdView?

    @Test
    fun bannerShowsAtItsPositionHidesShowsAgainRotatesAndIsDisposed() {
        host.call(channel, "loadBannerAd", mapOf("id" to 4, "adUnitId" to "banner"))
        // Position 0 places the banner at top centre, and the offset of 4.0 becomes a horizontal
        // shift of 4 dp in pixels.
        assertTrue(host.call(channel, "showBannerAd", mapOf("id" to 4, "position" to 0, "offset" to 4.0)).isSuccess)
        val banner = bannerView()!!
        assertEquals(Gravity.TOP or Gravity.CENTER_HORIZONTAL, (banner.layoutParams as FrameLayout.LayoutParams).gravity)
        assertEquals(4f * activity.resources.displayMetrics.density, banner.translationX)
        assertTrue(banner.isAutoRefreshEnabled)
        // Position 2 turns the banner 90 degrees and moves it to the start edge, centred
        // vertically.
        host.call(channel, "showBannerAd", mapOf("id" to 4, "position" to 2))
        assertEquals(90f, bannerView()!!.rotation)
        assertEquals(Gravity.START or Gravity.CENTER_VERTICAL, (bannerView()!!.layoutParams as FrameLayout.LayoutParams).gravity)
        assertTrue(host.call(channel, "hideBannerAd", mapOf("id" to 4)).isSuccess)
        assertEquals(View.GONE, banner.visibility)
        // Hiding also stops auto-refresh, which was on while the banner showed.
        assertFalse(banner.isAutoRefreshEnabled)
        assertTrue(host.call(channel, "showBannerAd", mapOf("id" to 4)).isSuccess)
        assertEquals(View.VISIBLE, banner.visibility)
        // The orientation change leaves the banner visible, so a shown banner stays shown.
        host.call(channel, "updateOrientation", mapOf("orientation" to 1))
        assertEquals(View.VISIBLE, bannerView()!!.visibility)
        assertTrue(host.call(channel, "disposeBannerAd", mapOf("id" to 4)).isSuccess)
        assertNull(activity.findViewById<View>(4))
        val size = host.call(channel, "getBannerAdSize").value as Map<*, *>
        // Height is 50 dp in pixels, with 0.5 tolerance for rounding.
        assertEquals(50.0 * activity.resources.displayMetrics.density, size["height"] as Double, 0.5)
    }

    @Test
    fun mrecShowsAtItsMarginsFollowsOrientationAndIsDisposedWithTheActivity() {
        host.call(channel, "loadMrecAd", mapOf("id" to 5, "adUnitId" to "mrec"))
        assertTrue(host.call(channel, "showMrecAd", mapOf("id" to 5, "horizontalOffset" to 10.0, "verticalOffset" to 20.0)).isSuccess)
        val density = activity.resources.displayMetrics.density
        val params = activity.findViewById<ViewGroup>(5).getChildAt(0).layoutParams as FrameLayout.LayoutParams
        // Offsets are dp, turned into pixel margins and truncated with toInt; at density 1.0 that
        // is 10 and 20.
        assertEquals(listOf((10 * density).toInt(), (20 * density).toInt()), listOf(params.leftMargin, params.topMargin))
        val container = activity.findViewById<ViewGroup>(5)
        host.call(channel, "updateOrientation", mapOf("orientation" to 1))
        val rebuilt = activity.findViewById<ViewGroup>(5)
        // The orientation change builds a new container, and the MREC that was shown is visible in
        // it.
        assertTrue(rebuilt !== container && rebuilt.getChildAt(0).visibility == View.VISIBLE)
        assertTrue(host.call(channel, "hideMrecAd", mapOf("id" to 5)).isSuccess)
        assertEquals(View.GONE, rebuilt.getChildAt(0).visibility)
        val first = rebuilt.getChildAt(0)
        host.call(channel, "loadMrecAd", mapOf("id" to 5, "adUnitId" to "mrec"))
        host.call(channel, "showMrecAd", mapOf("id" to 5))
        // Loading and showing id 5 again replaces the hidden view, leaving exactly one child.
        assertTrue(activity.findViewById<ViewGroup>(5).let { it.childCount == 1 && it.getChildAt(0) !== first })
        host.call(channel, "loadMrecAd", mapOf("id" to 6, "adUnitId" to "mrec"))
        host.call(channel, "showMrecAd", mapOf("id" to 6))
        assertTrue(host.call(channel, "disposeMrecAd", mapOf("id" to 6)).isSuccess)
        assertNull(activity.findViewById<View>(6))
        // Id 7 is an MREC and ids 8 and 9 are banners, all loaded but never shown, to check that
        // disposal reaches them too.
        for (id in 7..9) host.call(channel, if (id == 7) "loadMrecAd" else "loadBannerAd", mapOf("id" to id, "adUnitId" to "unit"))
        host.controller.pause().stop().destroy()
        // Destroying the activity drops every ad, shown or not, so each lookup returns null.
        assertNull(MrecAd.getAdForId(5) ?: MrecAd.getAdForId(7) ?: BannerAd.getAdForId(8) ?: BannerAd.getAdForId(9))
        // With the activity gone, a new load is refused with no_activity.
        assertEquals("no_activity", host.call(channel, "loadMrecAd", mapOf("id" to 6, "adUnitId" to "mrec")).errorCode)
    }

    @Test
    fun privacyDebugAndDeviceCalls() {
        // Consent starts false and afterAcceptPrivacy sets it; setDebugMode turns on the SDK's
        // verbose logging.
        assertEquals(false, host.call(channel, "hasUserConsent").value)
        assertTrue(host.call(channel, "afterAcceptPrivacy").isSuccess)
        assertEquals(true, host.call(channel, "hasUserConsent").value)
        assertTrue(host.call(channel, "setDebugMode", mapOf("debug_mode" to true)).isSuccess)
        assertTrue(AppLovinSdk.getInstance(activity).settings.isVerboseLogging)
        assertTrue(host.call(channel, "openDebugger").isSuccess)
        assertEquals(false, host.call(channel, "isTablet").value)
    }
}
