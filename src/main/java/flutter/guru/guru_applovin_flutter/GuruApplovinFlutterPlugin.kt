/*
 * Bridges a Flutter method channel to the AppLovin MAX SDK on Android, plus several partner ad
 * SDKs that are configured during initialization. onMethodCall refuses every call while no
 * activity is attached, then routes each channel method by name to a private handler. Each handler
 * reads its arguments, looks up or creates an ad object by its Dart-side integer id through the
 * BannerAd, MrecAd, InterstitialAd or RewardedVideoAd companions, and answers the Result. The
 * channel is handed to those companions when an ad is created. Initialization can be requested
 * directly, or through a consent flow with a 15-second fallback timer. The activity field, set and
 * cleared by the activity-aware callbacks, is shared state read by every handler.
 */
package flutter.guru.guru_applovin_flutter

import android.app.Activity
import android.content.Context
import android.content.res.Configuration.ORIENTATION_UNDEFINED
import android.os.Handler
import android.os.Looper
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.mediation.MaxSegment
import com.applovin.mediation.MaxSegmentCollection
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.applovin.sdk.AppLovinSdkUtils
import com.google.android.gms.ads.MobileAds
import com.inmobi.sdk.InMobiSdk
import com.mobilefuse.sdk.MobileFuseTargetingData
import com.pubmatic.sdk.common.OpenWrapSDK
import com.pubmatic.sdk.common.models.POBApplicationInfo
import com.pubmatic.sdk.common.models.POBExternalUserId
import com.elrolix.guard.sdk.GuardManager
import com.tradplus.ads.base.network.TPSettingManager
import com.tradplus.ads.base.network.response.UserDataInfo
import flutter.guru.guru_applovin_flutter.log.Logger
import guru.core.analytics.utils.GsonUtil
import guru.core.consent.gdpr.ConsentManager
import guru.core.consent.gdpr.ConsentRequest
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.net.URL
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/** GuruApplovinFlutterPlugin */
class GuruApplovinFlutterPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {

    /**
     * Created in onAttachedToEngine. Because it is lateinit, any use before the engine attaches
     * throws. The load handlers pass it to the ad factories.
     */
    private lateinit var channel: MethodChannel

    /**
     * The foreground activity: null until onAttachedToActivity and again after
     * onDetachedFromActivity. Handlers copy it into a local before use, so one call works with a
     * single non-null value even if the field changes meanwhile.
     */
    private var activity: Activity? = null

    /**
     * Taken from the activity in attachActivity; detachActivity does not clear it.
     */
    private var applicationContext: Context? = null

    /**
     * One flag is shared by every route into callInitialize: the direct initialize call, the
     * consent listener, the check right after gather, and the delayed fallback runnable.
     */
    private val initialized = AtomicBoolean(false)

    /** Calls callInitialize has answered or will answer: the consent paths can bring one call twice. */
    private val initializeCalls = Collections.newSetFromMap(WeakHashMap<MethodCall, Boolean>())
    /**
     * Bound to the main looper. The consent fallback timer and the guard initialization are posted
     * here, so both run on the UI thread whichever thread queued them.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * A null activity is ignored, leaving the previous state. Otherwise AdHelp, the field, the
     * application context and Logger are all pointed at the new activity before any handler can
     * use it.
     */
    private fun attachActivity(activity: Activity?) {
        if (activity != null) {
            AdHelp.attach(activity)
            this.activity = activity
            applicationContext = activity.applicationContext
            Logger.initialize(activity)
        }
    }

    /**
     * Banners and MRECs are disposed while the activity field is still set, because their
     * disposeAll takes the activity. Clearing the field first would hand them null. Interstitial
     * and rewarded ads are not touched here.
     */
    private fun detachActivity() {
        BannerAd.disposeAll(activity)
        MrecAd.disposeAll(activity)
        activity = null
        AdHelp.detach()
    }

    /**
     * Truncates the dp value to a whole number, then scales it to pixels for the current activity.
     * For example, 12.7 dp becomes 12 dp, which is 36 px on a screen with density 3.0. Null passes
     * through, so callers can leave an offset unset.
     */
    private fun dpToPx(dp: Double?): Float? {
        if (dp != null) {
            return AppLovinSdkUtils.dpToPx(activity, dp.toInt()).toFloat()
        } else {
            return null
        }
    }

    /**
     * The Dart side must open a channel with the same name, or no calls arrive here.
     */
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        Logger.d("Ads", "GuruApplovinFlutterPlugin onAttachedToEngine")
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "guru_applovin_flutter")
        channel.setMethodCallHandler(this)
    }

    /**
     * Built lazily on first access, from whatever activity is attached at that moment; activity!!
     * throws if none is. The manager keeps that first activity for the rest of the plugin's life.
     */
    private val consentManager: ConsentManager by lazy { ConsentManager(activity!!) }

    /**
     * Holds the pending fallback that initializes 15 seconds after a consent request if consent
     * has not yet allowed ads. It is non-null only while that runnable is posted and not
     * cancelled, and it stops repeated gather calls from posting a second timer.
     */
    private var lateInitRunnable: Runnable? = null

    /**
     * Every handler below runs only after this activity check has passed, so they see a non-null
     * activity when they start.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        val activity = this.activity
        if (activity == null) {
            Logger.w("Ads", "GuruApplovinFlutterPlugin onMethodCall activity is null")
            result.error("no_activity", "firebase_admob plugin requires a foreground activity", null)
            return
        }

        // The id is read only when the arguments are a map, so calls that send other arguments, or
        // none, get a null id instead of a lookup on a non-map.
        val id: Int? = if (call.arguments is Map<*, *>) call.argument<Int>("id") else null

        val method = call.method
        Logger.d("Ads", "GuruApplovinFlutterPlugin onMethodCall id: $id method:$method")
        // Names not listed here are answered with notImplemented, so the Dart side learns that the
        // method does not exist.
        when (call.method) {
            "initialize" -> callInitialize(call, result)
            "afterAcceptPrivacy" -> callAfterAcceptPrivacy(call, result)
            "loadInterstitialAd" -> callLoadInterstitialAd(id, call, result)
            "showInterstitialAd" -> callShowInterstitialAd(id, call, result)
            "isInterstitialAdLoaded" -> callInterstitialAdLoaded(id, result)
            "getInterstitialAdState" -> callGetInterstitialAdsState(id, result)
            "disposeInterstitialAd" -> callDisposeInterstitialAd(id, result)
            "loadRewardedVideoAd" -> callLoadRewardedVideoAd(id, call, result)
            "showRewardedVideoAd" -> callShowRewardedVideoAd(id, call, result)
            "getRewardedAdState" -> callGetRewardedAdsState(id, result)
            "disposeRewardedAd" -> callDisposeRewardedVideoAd(id, result)
            "hasUserConsent" -> callHasUserConsent(result)
            "loadBannerAd" -> callLoadBannerAd(id, call, result)
            "loadMrecAd" -> callLoadMrecAd(id, call, result)
            "showBannerAd" -> callShowBannerAd(id, call, result)
            "showMrecAd" -> callShowMrecAd(id, call, result)
            "hideBannerAd" -> callHideBannerAd(id, result)
            "hideMrecAd" -> callHideMrecAd(id, result)
            "disposeBannerAd" -> callDisposeBannerAd(id, result)
            "disposeMrecAd" -> callDisposeMrecAd(id, result)
            "updateOrientation" -> callUpdateOrientation(call, result)
            "getBannerAdSize" -> callGetBannerAdSize(call, result)
            "setDebugMode" -> callSetDebugMode(call, result)
            "openDebugger" -> callOpenDebugger(result)
            "gatherConsentAndInitialize" -> callGatherConsentAndInitialize(call, result)
            "isTablet" -> callIsTablet(result)
            else -> result.notImplemented()
        }
    }

    /**
     * Up to three routes reach callInitialize with the same call and result. The first is the
     * completion listener once consent allows ads; the second is the check right after gather,
     * when consent already allows ads; the third is the 15-second fallback. Whichever runs first
     * while consent allows ads cancels the timer. Repeat deliveries of the same call are then
     * dropped by initializeCalls.
     */
    private fun callGatherConsentAndInitialize(call: MethodCall, result: Result) {
        Logger.d("GuruAds", "callGatherConsentAndInitialize ${call.argument<Any>("debug_geography")}")
        val debugGeography: Int? = call.argument<Int>("debug_geography")
        val deviceId: String? = call.argument<String?>("test_device_id")
        // One optional test device id becomes a one-element set; a missing id gives an empty set.
        val deviceIds: Set<String> = deviceId?.let { setOf(it) } ?: setOf()

        Logger.d("GuruAds", "callGatherConsentAndInitialize debugGeography:$debugGeography, deviceIds:$deviceIds")
        // If a timer is already pending, the earlier runnable stays, still holding the earlier
        // call and result. 15 * 1000 is 15000 ms.
        if (lateInitRunnable == null) {
            val runnable = Runnable { callInitialize(call, result) }
            handler.postDelayed(runnable, 15 * 1000)

            lateInitRunnable = runnable
        }

        // activity!! holds here, because onMethodCall already refused the call when no activity
        // was attached.
        val consentRequest = ConsentRequest.Builder(activity!!)
            .debugGeography(debugGeography)
            .addDeviceIds(deviceIds)
            .withConsentGatheringCompleteListener { error ->
                if (error != null) {
                    Logger.d("GuruAds", "gather consent error! ${error.errorCode}: ${error.message}")
                }
                if (consentManager.canRequestAds) {
                    lateInitRunnable?.let { handler.removeCallbacks(it) }
                    lateInitRunnable = null

                    callInitialize(call, result)
                }
            }
            .build()

        // An exception from gather is caught and logged, so the synchronous consent check below
        // still runs.
        runCatching { consentManager.gather(consentRequest) }.onFailure { Logger.d("GuruAds", "gather consent error! $it") }
        // When the stored consent state already allows ads, initialization starts at once without
        // waiting for the listener. If the listener fires later with the same call, callInitialize
        // drops it.
        if (consentManager.canRequestAds) {
            lateInitRunnable?.let { handler.removeCallbacks(it) }
            lateInitRunnable = null

            callInitialize(call, result)
        }
    }

    /**
     * Answers with AppLovin's tablet classification of the current device.
     */
    private fun callIsTablet(result: Result) {
        if (activity == null) {
            Logger.w("Ads", "applovin native callIsTablet activity_is_null")
            result.error("no attach activity", "Activity is null!", null)
        }
        result.success(AppLovinSdkUtils.isTablet(activity))
    }

    /**
     * Switches verbose logging on the AppLovin SDK instance; a missing debug_mode means off.
     */
    private fun callSetDebugMode(call: MethodCall, result: Result) {
        if (activity == null) {
            Logger.w("Ads", "applovin native callSetDebugMode activity_is_null")
            result.error("no attach activity", "Activity is null!", null)
        }
        val debugMode = call.argument<Boolean>("debug_mode") ?: false
        AppLovinSdk.getInstance(activity).settings.isVerboseLogging = debugMode
        result.success(true)
    }

    /**
     * Opens AppLovin's mediation debugger and answers true immediately, without waiting for it to
     * close.
     */
    private fun callOpenDebugger(result: Result) {
        AppLovinSdk.getInstance(activity).showMediationDebugger()
        result.success(true)
    }

    /**
     * Banner height is 90 dp on tablets and 50 dp otherwise, converted to pixels. A phone with
     * density 3.0, for example, gets a height of 150.0. Width is always sent as -1.0.
     */
    private fun callGetBannerAdSize(call: MethodCall, result: Result) {
        if (activity == null) {
            Logger.w("Ads", "applovin native callGetBannerAdSize activity_is_null")
            result.error("no attach activity", "Activity is null!", null)
        }
        val isTablet = AppLovinSdkUtils.isTablet(activity)
        val heightPx = AppLovinSdkUtils.dpToPx(activity, if (isTablet) 90 else 50)
        val dataMap = mapOf(
            "width" to -1.0,
            "height" to heightPx.toDouble()
        )
        result.success(dataMap)
        Logger.w("Ads", "native callGetBannerAdSize $dataMap")
    }

    /**
     * Looks the rewarded ad up by id and disposes it. An unknown id is answered with ad_not_found
     * rather than success.
     */
    private fun callDisposeRewardedVideoAd(id: Int?, result: Result) {
        if (id == null) {
            Logger.w("Ads", "applovin native callDisposeRewardedVideoAd no_hash_id")
            result.error("no_hash_id", "dispose rewardedVideoAd lose hash id", null)
        } else {
            val ad = RewardedVideoAd.getAdForId(id)
            if (ad != null) {
                ad.dispose()
                result.success(true)
            } else {
                Logger.w("Ads", "applovin native callDisposeRewardedVideoAd ad_not_found")
                result.error("ad_not_found", "dispose failed for rewardedVideo ad, not found ad", null)
            }
        }
    }

    /**
     * Same flow as the rewarded dispose, using the interstitial registry.
     */
    private fun callDisposeInterstitialAd(id: Int?, result: Result) {
        if (id == null) {
            Logger.w("Ads", "applovin native callDisposeInterstitialAd no_hash_id")
            result.error("no_hash_id", "dispose interstitialAd lose hash id", null)
        } else {
            val ad = InterstitialAd.getAdForId(id)
            if (ad != null) {
                ad.dispose()
                result.success(true)
            } else {
                Logger.w("Ads", "applovin native callDisposeInterstitialAd ad_not_found")
                result.error("ad_not_found", "dispose failed for interstitialAd ad, not found ad", null)
            }
        }
    }

    /**
     * Banner disposal needs the activity, so it is checked before the lookup. A missing id, a
     * detached activity and an unknown id each get their own error code.
     */
    private fun callDisposeBannerAd(id: Int?, result: Result) {
        if (id == null) {
            Logger.w("Ads", "applovin native callDisposeBannerAd no_hash_id")
            result.error("no_hash_id", "dispose bannerAd lose hash id", null)
        } else {
            val activity = activity
            if (activity == null) {
                Logger.w("Ads", "applovin native callDisposeBannerAd activity_is_null")
                result.error("activity_is_null", "activity is detached", null)
                return
            }

            val ad = BannerAd.getAdForId(id)
            if (ad != null) {
                ad.dispose(activity)
                result.success(true)
            } else {
                Logger.w("Ads", "applovin native callDisposeBannerAd ad_not_found")
                result.error("ad_not_found", "dispose failed for bannerAd ad, no add exists for id=$id", null)
            }
        }
    }

    /**
     * Same flow as callDisposeBannerAd, using the MREC registry.
     */
    private fun callDisposeMrecAd(id: Int?, result: Result) {
        if (id == null) {
            Logger.w("Ads", "applovin native callDisposeMrecAd no_hash_id")
            result.error("no_hash_id", "dispose mrecAd lose hash id", null)
        } else {
            val activity = activity
            if (activity == null) {
                Logger.w("Ads", "applovin native callDisposeMrecAd activity_is_null")
                result.error("activity_is_null", "activity is detached", null)
                return
            }

            val ad = MrecAd.getAdForId(id)
            if (ad != null) {
                ad.dispose(activity)
                result.success(true)
            } else {
                Logger.w("Ads", "applovin native callDisposeMrecAd ad_not_found")
                result.error("ad_not_found", "dispose failed for mrecAd ad, no add exists for id=$id", null)
            }
        }
    }

    /**
     * A missing orientation falls back to ORIENTATION_UNDEFINED. It is forwarded to banners and
     * MRECs only while an activity is attached, yet the call is answered true either way.
     */
    private fun callUpdateOrientation(call: MethodCall, result: Result) {
        val orientation = call.argument<Int>("orientation") ?: ORIENTATION_UNDEFINED
        activity?.run {
            BannerAd.orientationChanged(this, orientation)
            MrecAd.orientationChanged(this, orientation)
        }
        result.success(true)
    }

    /**
     * The ad lookup comes before the activity check, so an unknown id is reported as ad_not_loaded
     * even when no activity is attached.
     */
    private fun callHideBannerAd(id: Int?, result: Result) {
        if (id == null) {
            Logger.w("Ads", "applovin native callHideBannerAd no_hash_id")
            result.error("no_hash_id", "hide bannerAd lose hash id", null)
        }
        val ad = BannerAd.getAdForId(id!!)
        if (ad == null) {
            Logger.w("Ads", "applovin native callHideBannerAd ad_not_loaded")
            result.error("ad_not_loaded", "bannerAd is null", null)
            return
        }
        val activity = activity
        if (activity == null) {
            Logger.w("Ads", "applovin native callHideBannerAd activity_is_null")
            result.error("activity_is_null", "activity_is_null", null)
            return
        }
        ad.hide(activity)
        result.success(true)
    }

    /**
     * Same flow as callHideBannerAd, using the MREC registry.
     */
    private fun callHideMrecAd(id: Int?, result: Result) {
        if (id == null) {
            Logger.w("Ads", "applovin native callHideMrecAd no_hash_id")
            result.error("no_hash_id", "hide mrectAd lose hash id", null)
        }
        val ad = MrecAd.getAdForId(id!!)
        if (ad == null) {
            Logger.w("Ads", "applovin native callHideMrecAd ad_not_loaded")
            result.error("ad_not_loaded", "mrecAd is null", null)
            return
        }
        val activity = activity
        if (activity == null) {
            Logger.w("Ads", "applovin native callHideMrecAd activity_is_null")
            result.error("activity_is_null", "activity_is_null", null)
            return
        }
        ad.hide(activity)
        result.success(true)
    }

    /**
     * Showing is allowed from LOADED or HIDDEN, so a hidden MREC can be shown again without
     * reloading. Both offsets are optional dp values; a missing one reaches show as a null pixel
     * value.
     */
    private fun callShowMrecAd(id: Int?, call: MethodCall, result: Result) {
        if (id == null) {
            Logger.w("Ads", "applovin native callShowMrecAd lose hash id")
            result.error("no_hash_id", "show mrecAd lose hash id", null)
        }
        val ad = MrecAd.getAdForId(id!!)
        // The status checks run only when ad is non-null, because || stops at the first true
        // operand.
        if (ad == null || (ad.status != AdStatus.LOADED && ad.status != AdStatus.HIDDEN)) {
            Logger.w("Ads", "applovin native callShowMrecAd ad is not loaded " + ad?.status)
            result.error("ad_not_loaded", "show failed for mrec ad, no ad was loaded " + ad?.status, null)
            return
        }
        val horizontalOffset = call.argument<Double>("horizontalOffset")
        val verticalOffset = call.argument<Double>("verticalOffset")
        Logger.w("Ads", "horizontalOffset:$horizontalOffset verticalOffset:$verticalOffset")
        val activity = activity
        if (activity == null) {
            result.error("activity_is_null", "activity_is_null", null)
            Logger.w("Ads", "applovin native callShowMrecAd activity is null")
            return
        }
        ad.show(activity, dpToPx(horizontalOffset), dpToPx(verticalOffset))
        result.success(true)
        Logger.d("Ads", "applovin native callShowMrecAd show")
    }

    /**
     * Position defaults to 1 and the offset to 0.0 dp. A missing offset therefore reaches show as
     * 0 px, not null, unlike the MREC offsets.
     */
    private fun callShowBannerAd(id: Int?, call: MethodCall, result: Result) {
        if (id == null) {
            Logger.w("Ads", "applovin native callShowBannerAd lose hash id")
            result.error("no_hash_id", "show bannerAd lose hash id", null)
        }
        val ad = BannerAd.getAdForId(id!!)
        if (ad == null || (ad.status != AdStatus.LOADED && ad.status != AdStatus.HIDDEN)) {
            Logger.w("Ads", "applovin native callShowBannerAd ad is not loaded " + ad?.status)
            result.error("ad_not_loaded", "show failed for banner ad, no ad was loaded " + ad?.status, null)
            return
        }
        val selectedPosition = call.argument<Int>("position") ?: 1
        val offset = call.argument<Double>("offset") ?: 0.0
        val activity = activity
        if (activity == null) {
            result.error("activity_is_null", "activity_is_null", null)
            Logger.w("Ads", "applovin native callShowBannerAd activity is null")
            return
        }
        ad.show(activity, selectedPosition, dpToPx(offset))
        result.success(true)
        Logger.d("Ads", "applovin native callShowBannerAd show")
    }

    /**
     * Rejects a null or empty ad unit id with no_adunit_id. It then creates or fetches the MREC
     * for the id, starts the load with the optional Amazon slot and placement, and answers true as
     * soon as load returns.
     */
    private fun callLoadMrecAd(id: Int?, call: MethodCall, result: Result) {
        Logger.d("Ads", "applovin native callLoadMrecAd")
        if (id == null) {
            result.error("no_hash_id", "load mrecAd lose hash id", null)
        }
        val adUnitId = call.argument<String>("adUnitId")
        if (adUnitId == null || adUnitId.isEmpty()) {
            Logger.w("Ads", "applovin native callLoadMrecAd adUnitId is null or empty")
            result.error("no_adunit_id", "a null or empty adUnitId was provided for ad id=$id", null)
            return
        }
        val adAmazonSlotId = call.argument<String?>("adAmazonSlotId")
        val adPlacement = call.argument<String?>("placement")
        val activity = activity
        if (activity == null) {
            Logger.w("Ads", "applovin native callLoadMrecAd activity is null")
            result.error("activity_is_null", "activity_is_null", null)
            return
        }
        val ad = MrecAd.createMrec(id!!, channel)
        Logger.d("Ads", "applovin native callLoadMrecAd load")
        ad.load(activity, adUnitId, adAmazonSlotId, adPlacement)
        result.success(true)
    }

    /**
     * Same validation and flow as callLoadMrecAd, creating the ad through BannerAd.createBanner
     * instead.
     */
    private fun callLoadBannerAd(id: Int?, call: MethodCall, result: Result) {
        Logger.d("Ads", "applovin native callLoadBannerAd")
        if (id == null) {
            result.error("no_hash_id", "load bannerAd lose hash id", null)
        }
        val adUnitId = call.argument<String>("adUnitId")
        if (adUnitId == null || adUnitId.isEmpty()) {
            Logger.w("Ads", "applovin native callLoadBannerAd adUnitId is null or empty")
            result.error("no_adunit_id", "a null or empty adUnitId was provided for ad id=$id", null)
            return
        }
        val adAmazonSlotId = call.argument<String?>("adAmazonSlotId")
        val adPlacement = call.argument<String?>("placement")
        val activity = activity
        if (activity == null) {
            Logger.w("Ads", "applovin native callLoadBannerAd activity is null")
            result.error("activity_is_null", "activity_is_null", null)
            return
        }
        val ad = BannerAd.createBanner(id!!, channel)
        Logger.d("Ads", "applovin native callLoadBannerAd load")
        ad.load(activity, adUnitId, adAmazonSlotId, adPlacement)
        result.success(true)
    }

    /**
     * Reads AppLovin's stored consent flag; callAfterAcceptPrivacy sets that flag to true.
     */
    private fun callHasUserConsent(result: Result) {
        result.success(AppLovinPrivacySettings.hasUserConsent(activity))
    }

    /**
     * Sends the rewarded ad's state value back unchanged; an unknown id gives ad_not_found.
     */
    private fun callGetRewardedAdsState(id: Int?, result: Result) {
        if (id == null) {
            Logger.w("Ads", "applovin native callGetRewardedAdsState no_hash_id")
            result.error("no_hash_id", "get Rewarded STATE lose hash id", null)
        } else {
            val ad = RewardedVideoAd.getAdForId(id)
            if (ad != null) {
                result.success(ad.state)
            } else {
                result.error("ad_not_found", "get ad state for rewardedVideo ad, not found ad", null)
            }
        }
    }

    /**
     * Same flow as callGetRewardedAdsState, but the state comes from getState() and is logged with
     * the ad unit id.
     */
    private fun callGetInterstitialAdsState(id: Int?, result: Result) {
        if (id == null) {
            Logger.w("Ads", "applovin native callGetInterstitialAdsState no_hash_id")
            result.error("no_hash_id", "get Interstitial STATE lose hash id", null)
        } else {
            val ad = InterstitialAd.getAdForId(id)
            if (ad != null) {
                val adState = ad.getState()
                Logger.d("Ads", "applovin native callGetInterstitialAdsState[${ad.getAdUnitId()}] ad.getState() = $adState")
                result.success(adState)
            } else {
                Logger.w("Ads", "applovin native callGetInterstitialAdsState ad_not_found")
                result.error("ad_not_found", "getAdState for Interstitial ad, not found ad", null)
            }
        }
    }

    /**
     * createRewardedVideo runs before any argument check. An ad that is already LOADED for this id
     * is answered true without needing adUnitId, and no reload happens. A missing Amazon slot
     * becomes an empty string here, while the interstitial path passes null.
     */
    private fun callLoadRewardedVideoAd(id: Int?, call: MethodCall, result: Result) {
        Logger.d("Ads", "RewardedVideo applovin native callLoadRewardedVideoAd")
        if (id == null) {
            Logger.w("Ads", "RewardedVideo applovin native callLoadRewardedVideoAd lose hash id")
            result.error("no_hash_id", "load rewardedVideoAd lose hash id", null)
        }
        val ad = RewardedVideoAd.createRewardedVideo(id!!, channel)
        if (ad.status == AdStatus.LOADED) {
            Logger.w("Ads", "RewardedVideo applovin native callLoadRewardedVideoAd ad is loaded")
            result.success(true)
            return
        }
        val adUnitId = call.argument<String?>("adUnitId")
        if (adUnitId == null || adUnitId.isEmpty()) {
            Logger.w("Ads", "RewardedVideo applovin native callLoadRewardedVideoAd adUnitId is null or empty")
            result.error("no_adunit_id", "a null or empty adUnitId was provided for rewarded video id=" + ad.id, null)
            return
        }
        val activity = activity
        if (activity == null) {
            Logger.w("Ads", "RewardedVideo applovin native callLoadRewardedVideoAd activity is null")
            result.error("activity_is_null", "activity_is_null", null)
            return
        }
        Logger.d("Ads", "RewardedVideo applovin native callLoadRewardedVideoAd load")
        val amazonSlotUUID = call.argument<String?>("adAmazonSlotId") ?: ""
        ad.load(activity, adUnitId, amazonSlotUUID)
        result.success(true)
    }

    /**
     * Only LOADED qualifies for showing; HIDDEN does not, unlike banners and MRECs. The reply is
     * whatever ad.show returns, and the placement is optional.
     */
    private fun callShowRewardedVideoAd(id: Int?, call: MethodCall, result: Result) {
        if (id == null) {
            Logger.w("Ads", "RewardedVideo applovin native callShowRewardedVideoAd lose hash id")
            result.error("no_hash_id", "show rewardedVideoAd lose hash id", null)
        }
        val ad = RewardedVideoAd.getAdForId(id!!)
        if (ad == null || ad.status != AdStatus.LOADED) {
            Logger.w("Ads", "RewardedVideo applovin native callShowRewardedVideoAd ad is not loaded")
            result.error("ad_not_loaded", "show failed for rewardedVideo ad, no ad was loaded", null)
            return
        }
        result.success(ad.show(call.argument<String?>("placement")))
        Logger.d("Ads", "RewardedVideo applovin native callShowRewardedVideoAd show")
    }

    /**
     * The steps run in this order: drop repeat calls, claim the one-shot flag, check the key and
     * the activity, set up the partner SDKs, build the segments, apply the settings, then
     * initialize. On success the result is answered from the SDK's completion callback, not before
     * this method returns.
     */
    private fun callInitialize(call: MethodCall, result: Result) {
        if (!initializeCalls.add(call)) return
        // compareAndSet makes initialization one-shot; a later call is answered true at once. The
        // flag is set before the key and activity checks below, which clear it again on refusal.
        if (!initialized.compareAndSet(false, true)) {
            Logger.d("Ads", "call already initialized! ignore!")
            result.success(true)
            return
        }
        val activity = activity

        // A missing key becomes an empty string, so the single isBlank check rejects both cases.
        val maxSdkKey = call.argument<String?>("max_sdk_key") ?: ""
        if (maxSdkKey.isBlank()) {
            Logger.d("Ads", "maxSdkKey isNullOrBlank")
            initialized.set(false)
            result.error("maxSdkKey invalid", "maxSdkKey invalid", null)
            return
        }

        if (activity == null) {
            Logger.d("Ads", "Activity Not Attached!")
            initialized.set(false)
            result.error("activity not attached", "activity not attached", null)
            return
        }

        val debugMode = call.argument<Boolean>("debug_mode") ?: false
        val userId = call.argument<String?>("user_id") ?: ""
        val tpCreativeKey = call.argument<String?>("tp_creative_key") ?: ""
        val amazonAppId = call.argument<String>("amazon_appId")
        // Amazon registration happens only for a non-blank app id. It names MAX as the mediating
        // network, allows MRAID 1.0 to 3.0, and ties SDK logging to debug_mode.
        if (!amazonAppId.isNullOrBlank()) {
            this.activity?.let {
                AdRegistration.getInstance(amazonAppId, it)
                AdRegistration.setAdNetworkInfo(DTBAdNetworkInfo(DTBAdNetwork.MAX))
                AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
                AdRegistration.useGeoLocation(true)
                AdRegistration.enableLogging(debugMode)
            }
        }

        val pubmaticStoreUrl = call.argument<String?>("pubmatic_store_url")
        // A malformed store URL is logged, and the application info is still set, just without a
        // store URL.
        if (!pubmaticStoreUrl.isNullOrBlank()) {
            val applicationInfo = POBApplicationInfo()
            runCatching { applicationInfo.storeURL = URL(pubmaticStoreUrl) }
                .onFailure { Logger.w("Ads", "set pubmatic Store url error $it") }
            OpenWrapSDK.setApplicationInfo(applicationInfo)
        }

        val uid2Token = call.argument<String?>("uid2_token")
        // The token reaches the InMobi, OpenWrap, TradPlus and MobileFuse SDKs only when
        // AdHelp.setUid2Token returns true; otherwise none of them is given it.
        if (uid2Token != null) {
            if (AdHelp.setUid2Token(uid2Token)) {
                Logger.d("Ads", "set uid2Token success")
                val uid2Payload = JSONObject()
                uid2Payload.put("uidapi.com", uid2Token)
                InMobiSdk.setPublisherProvidedUnifiedId(uid2Payload)

                val uid2Id = POBExternalUserId("uidapi.com", uid2Token)
                uid2Id.atype = 1
                OpenWrapSDK.addExternalUserId(uid2Id)

                val userDataInfo = UserDataInfo()
                userDataInfo.advertisingToken = uid2Token
                TPSettingManager.getInstance().userDataInfo = userDataInfo

                MobileFuseTargetingData.setExtendedUserId("uidapi.com", uid2Token)
            }
        }

        val initConfigBuilder = AppLovinSdkInitializationConfiguration.builder(maxSdkKey, activity).setMediationProvider(AppLovinMediationProvider.MAX)
        // Set user segments
        val segmentCollectionBuilder = MaxSegmentCollection.builder().apply {
            call
                .argument<String?>("segments")
                ?.takeIf { it.isNotBlank() }
                ?.let {
                    GsonUtil.gson.fromJson(it, SegmentCollectionWrapper::class.java)
                }?.let {
                    it.segments.forEach { segmentWrapper ->
                        if (segmentWrapper.key > 0 && segmentWrapper.values.isNotEmpty()) {
                            val segment = MaxSegment(segmentWrapper.key, segmentWrapper.values)
                            addSegment(segment)
                            Logger.i("Ads", "addSegment ${segmentWrapper.key} ${segmentWrapper.values}")
                        }
                    }
                }
        }
        // A segment collection is always attached, even an empty one.
        initConfigBuilder.setSegmentCollection(segmentCollectionBuilder.build())

        val initConfig = initConfigBuilder.build()
        // These settings are applied before initialize is called: audio is always muted, and
        // verbose logging follows debug_mode. If getInstance returns null settings, this whole
        // step is skipped.
        val settings = AppLovinSdk.getInstance(activity).settings
        if (settings != null) {
            // An empty user id leaves the SDK's user identifier unchanged.
            if (userId.isNotEmpty()) {
                settings.userIdentifier = userId
                Logger.d("Ads", "set userId" + userId + " success")
            } else Logger.d("Ads", "userId is null")
            settings.isMuted = true
            settings.isVerboseLogging = debugMode
            settings.setExtraParameter("enable_black_screen_fixes", "true")
        }
        // If the completion callback fires more than once, only the first run answers the result.
        // Later runs still repeat the follow-up initializations below.
        var isInvoked = false
        AppLovinSdk.getInstance(this.activity).initialize(initConfig) {
            if (!isInvoked) {
                result.success(true)
            }
            Logger.d("Ads", "AppLovinSdk initializeSdk success")
            isInvoked = true

            // The follow-up work runs only if an activity is still attached when the callback
            // fires. Google Mobile Ads is initialized from an IO coroutine, and the guard SDK is
            // started on the main thread when tp_creative_key is given.
            this@GuruApplovinFlutterPlugin.activity?.apply {
                CoroutineScope(Dispatchers.IO).launch {
                    MobileAds.initialize(this@apply) {
                        Logger.i("Ads", "MobileAds initialize completed!")
                    }
                }

                if (tpCreativeKey.isNotEmpty()) {
                    handler.post {
                        Logger.w("Ads", "tpCreativeKey $tpCreativeKey")
                        // A guard initialization failure is only logged; the result has already
                        // been answered true by this point.
                        runCatching {
                            GuardManager.getInstance().initGuard(this, tpCreativeKey)
                        }.onFailure {
                            Logger.w("Ads", "GuardManager initGuard error! $it")
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors callLoadRewardedVideoAd: an ad already LOADED answers true before the arguments are
     * checked. A missing Amazon slot is passed on as null.
     */
    private fun callLoadInterstitialAd(id: Int?, call: MethodCall, result: Result) {
        Logger.d("Ads", "applovin native callLoadInterstitialAd")
        if (id == null) {
            result.error("no_hash_id", "load interstitialAd lose hash id", null)
        }
        val ad = InterstitialAd.createInterstitial(id!!, channel)
        if (ad.status == AdStatus.LOADED) {
            Logger.w("Ads", "applovin native callLoadInterstitialAd ad is loaded")
            result.success(true)
            return
        }
        val adUnitId = call.argument<String?>("adUnitId")
        if (adUnitId == null || adUnitId.isEmpty()) {
            Logger.w("Ads", "applovin native callLoadInterstitialAd adUnitId is null or empty")
            result.error("no_adunit_id", "a null or empty adUnitId was provided for ad id=" + ad.id, null)
            return
        }
        val amazonSlotUUID = call.argument<String?>("adAmazonSlotId")

        val activity = activity
        if (activity == null) {
            Logger.w("Ads", "applovin native callLoadInterstitialAd activity is null")
            result.error("activity_is_null", "activity_is_null", null)
            return
        }
        Logger.d("Ads", "applovin native callLoadInterstitialAd load adAmazonSlotId:$amazonSlotUUID")
        ad.load(activity, adUnitId, amazonSlotUUID)
        result.success(true)
    }

    /**
     * Answers true only for LOADED; any other status answers false. An id with no ad behind it is
     * an error, not false.
     */
    private fun callInterstitialAdLoaded(id: Int?, result: Result) {
        if (id == null) {
            Logger.w("Ads", "applovin native callInterstitialAdLoaded lose hash id")
            result.error("no_hash_id", "is interstitialAd loaded lose hash id", null)
        }
        val ad = InterstitialAd.getAdForId(id!!)
        if (ad == null) {
            Logger.w("Ads", "applovin native callInterstitialAdLoaded ad is not loaded")
            result.error("no_ad_for_id", "isAdLoaded failed, no add exists for interstitialAd id=$id", null)
            return
        }
        if (ad.status == AdStatus.LOADED) {
            result.success(true)
        } else {
            result.success(false)
        }
        Logger.d("Ads", "applovin native callInterstitialAdLoaded status:" + ad.status)
    }

    /**
     * Same rules as callShowRewardedVideoAd: only LOADED qualifies, and the reply is the value
     * returned by show.
     */
    private fun callShowInterstitialAd(id: Int?, call: MethodCall, result: Result) {
        if (id == null) {
            Logger.w("Ads", "applovin native callShowInterstitialAd lose hash id")
            result.error("no_hash_id", "show interstitialAd lose hash id", null)
        }
        val ad = InterstitialAd.getAdForId(id!!)
        if (ad == null || ad.status != AdStatus.LOADED) {
            Logger.w("Ads", "applovin native callShowInterstitialAd ad is not loaded")
            result.error("ad_not_loaded", "show failed for interstitial ad, no ad was loaded", null)
            return
        }
        result.success(ad.show(call.argument<String?>("placement")))
        Logger.d("Ads", "applovin native callShowInterstitialAd show")
    }

    /**
     * Records consent as true in AppLovin's privacy settings unconditionally. It does not start
     * initialization or touch the consent manager.
     */
    private fun callAfterAcceptPrivacy(call: MethodCall, result: Result) {
        Logger.i("Ads", "applovin native callAfterAcceptPrivacy")
        AppLovinPrivacySettings.setHasUserConsent(true, activity)
        result.success(true)
    }

    /**
     * Only stops call delivery; the ads and the activity field are left as they are.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    /**
     * The activity field is neither cleared nor replaced during a configuration change, so banners
     * and MRECs are not disposed then.
     */
    override fun onDetachedFromActivityForConfigChanges() {

    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {

    }

    /**
     * This is the only path that disposes banners and MRECs and clears the activity.
     */
    override fun onDetachedFromActivity() {
        Logger.d("Ads", "GuruApplovinFlutterPlugin onDetachedFromActivity")
        detachActivity()
    }

    /**
     * From here on, onMethodCall accepts calls again.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        Logger.d("Ads", "GuruApplovinFlutterPlugin onAttachedToActivity")
        attachActivity(binding.activity)
    }

}
