/*
 * Wraps one AppLovin MAX interstitial for a Flutter method channel and keeps every wrapper in a
 * shared registry keyed by an integer id. load builds a fresh MaxInterstitialAd. On the first load
 * with an Amazon slot, it fetches an Amazon bid before asking MAX to load. The MAX listener
 * callbacks then update status and forward each event to Dart through channel.invokeMethod.
 * getState checks the stored status against the ad's isReady, show plays the ad only when it is
 * ready, and dispose destroys the ad and drops the registry entry.
 */
package flutter.guru.guru_applovin_flutter

import android.app.Activity
import android.util.SparseArray

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd

import flutter.guru.guru_applovin_flutter.log.Logger

import io.flutter.plugin.common.MethodChannel

class InterstitialAd(val id: Int, private val channel: MethodChannel)
    : MaxAdListener, MaxAdRevenueListener {

    private var interstitialAd: MaxInterstitialAd? = null
    var status = AdStatus.CREATED
    /**
     * Set to false the first time the Amazon branch runs, so later loads of this instance skip the
     * Amazon request and go straight to MAX.
     */
    private var isFirstLoad = true

    companion object {
        /**
         * Shared by all instances. An entry is added when an instance is constructed and removed
         * only by dispose.
         */
        private val allAds: SparseArray<InterstitialAd> = SparseArray()

        fun getAdForId(id: Int): InterstitialAd? {
            return allAds.get(id)
        }

        fun createInterstitial(id: Int, channel: MethodChannel): InterstitialAd {
            // An existing instance for the id is returned as is, and the channel passed in is
            // ignored; a new instance is built only when the id is absent.
            return getAdForId(id) ?: InterstitialAd(id, channel)
        }
    }

    init {
        // Registering here means even a direct constructor call replaces any earlier entry with
        // the same id.
        allAds.put(id, this)
    }

    internal fun load(activity: Activity, adUnitId: String, adAmazonSlotId: String?) {
        status = AdStatus.LOADING
        // The old ad's listeners are cleared before it is destroyed, so late callbacks from it
        // cannot change status or send events while the new ad loads.
        if (interstitialAd != null) {
            interstitialAd!!.setListener(null)
            interstitialAd!!.setRevenueListener(null)
            interstitialAd!!.destroy()
        }
        interstitialAd = MaxInterstitialAd(adUnitId, activity).apply {
            setListener(this@InterstitialAd)
            setRevenueListener(this@InterstitialAd)
            // The uid2 token is attached only when AdHelp currently holds one.
            AdHelp.uid2Token?.let { setExtraParameter("uid2_token", it) }
        }
        // In this branch, MAX loading waits for the Amazon callback. Both outcomes then call
        // loadAd, passing either the bid response or the error as a local extra parameter.
        if (adAmazonSlotId != null && adAmazonSlotId.isNotBlank() && isFirstLoad) {
            isFirstLoad = false
            //DT HB逻辑
            val displaySize = DTBAdSize(320, 480, adAmazonSlotId)
            val dtbAdLoader = DTBAdRequest()
            dtbAdLoader.setSizes(displaySize)
            dtbAdLoader.loadAd(object : DTBAdCallback {
                override fun onFailure(adError: AdError) {
                    logDebug("Amazon:Oops interstitial ad load has failed: ${adError.message}")
                    // An Amazon failure does not block the interstitial; the error is handed to
                    // MAX and loading continues.
                    interstitialAd?.setLocalExtraParameter("amazon_ad_error", adError)
                    interstitialAd?.loadAd()
                }

                override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                    logWarn("Amazon InterstitialAd load success")
                    interstitialAd?.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)

                    // Load the ad
                    interstitialAd?.loadAd()
                }
            })
        } else {
            Logger.d("InterstitialAd", "load interstitial ad $adUnitId")
            interstitialAd?.loadAd()
        }
    }

    fun getAdUnitId() = interstitialAd?.adUnitId

    /**
     * Example: if status is LOADED but isReady is false or there is no ad, this reports FAILED. If
     * status is LOADING but isReady is already true, it reports LOADED before onAdLoaded arrives.
     * Otherwise it returns the stored status unchanged.
     */
    internal fun getState(): Int {
        return if (status == AdStatus.LOADED && (interstitialAd?.isReady != true)) {
            AdStatus.FAILED
        } else if (status == AdStatus.LOADING && (interstitialAd?.isReady == true)) {
            AdStatus.LOADED
        } else this.status
    }

    override fun onAdLoaded(ad: MaxAd) {
        // Waterfall reading sits inside try, so an exception while logging it cannot stop the
        // status update or the Dart event. If no name is found, "unknown" is sent.
        var waterfallName = "unknown"
        try {
            if (ad.waterfall != null) {
                var info = "Waterfall Name: ${ad.waterfall.name} and Test Name: ${ad.waterfall.testName}"
                logWarn(info)
                info = "Waterfall latency was: ${ad.waterfall.latencyMillis} milliseconds"
                logWarn(info)
                for (networkResponse in ad.waterfall.networkResponses) {
                    info = "Network -> ${networkResponse.mediatedNetwork}" +
                            "...latency: ${networkResponse.latencyMillis}" +
                            "...credentials: ${networkResponse.credentials}" +
                            " milliseconds...error: ${networkResponse.error}"
                    logWarn(info)
                }
                waterfallName = ad.waterfall.name ?: waterfallName
            }
        } catch (th: Throwable) {
            logError("onAdLoadFailed error: ${th.message}")
        }
        val extraEx = mapOf(
            "ad_waterfall_name" to waterfallName,
        )
        status = AdStatus.LOADED
        channel.invokeMethod(
            "onInterstitialAdLoaded",
            AdHelp.argumentsMapEx(
                id,
                extraEx
            )
        )
        logDebug("onAdLoaded")
    }

    override fun onAdLoadFailed(adUnitId: String, err: MaxError) {
        var waterfallName = "unknown"
        try {
            if (err.waterfall != null) {
                var info = "Waterfall Name: ${err.waterfall.name} and Test Name: ${err.waterfall.testName}"
                logWarn(info)
                info = "Waterfall latency was: ${err.waterfall.latencyMillis} milliseconds"
                logWarn(info)
                for (networkResponse in err.waterfall.networkResponses) {
                    info = "Network -> ${networkResponse.mediatedNetwork}" +
                            "...latency: ${networkResponse.latencyMillis}" +
                            "...credentials: ${networkResponse.credentials}" +
                            " milliseconds...error: ${networkResponse.error}"
                    logWarn(info)
                }
                waterfallName = err.waterfall.name ?: waterfallName
            }
        } catch (th: Throwable) {
            logError("onAdLoadFailed error: ${th.message}")
        }
        // The failure code, ad unit and waterfall name are passed to Dart so it can decide whether
        // to call load again.
        status = AdStatus.FAILED
        logWarn("onAdLoadFailed[$adUnitId] ${err.message}")
        channel.invokeMethod(
            "onInterstitialAdLoadFailed",
            AdHelp.argumentsMapEx(
                id,
                mapOf(
                    "errorCode" to err.code,
                    "ad_unit_name" to adUnitId,
                    "ad_waterfall_name" to waterfallName,
                )
            )
        )
    }

    override fun onAdClicked(ad: MaxAd) {
        val map = AdHelp.toAdInfo(ad);
        channel.invokeMethod(
            "onInterstitialAdClicked",
            AdHelp.argumentsMapEx(id, map)
        )
        logDebug("onAdClicked")
    }

    override fun onAdDisplayed(ad: MaxAd) {
        val map = AdHelp.toAdInfo(ad);
        channel.invokeMethod(
            "onInterstitialAdDisplayed",
            AdHelp.argumentsMapEx(id, map)
        )
        logDebug("onAdDisplayed $map")
    }

    override fun onAdHidden(ad: MaxAd) {
        // After the ad closes, status returns to CREATED, so getState no longer reports LOADED
        // until another load succeeds.
        status = AdStatus.CREATED
        channel.invokeMethod(
            "onInterstitialAdHidden",
            AdHelp.argumentsMap(id)
        )
        logDebug("onAdHidden")
    }

    override fun onAdDisplayFailed(ad: MaxAd, err: MaxError) {
        status = AdStatus.FAILED
        channel.invokeMethod(
            "onInterstitialAdDisplayFailed",
            AdHelp.argumentsMapEx(
                id, mapOf(
                    "ad_error_code" to err.code,
                    "ad_format" to ad.format?.label.orEmpty(),
                    "ad_source" to ad.networkName.orEmpty(),
                    "ad_unit_name" to ad.adUnitId.orEmpty(),
                    "ad_creative_id" to ad.creativeId.orEmpty(),
                    "ad_network_name" to ad.networkName.orEmpty()
                )
            )
        )
        logDebug("onAdDisplayFailed")
    }

    override fun onAdRevenuePaid(ad: MaxAd) {
        logDebug("INTERSTITIAL onAdRevenuePaid")
        // Unlike the other events, this one carries no id, only the payload from
        // AdHelp.toAdPayload.
        channel.invokeMethod("onAdImpression", mapOf("payload" to AdHelp.toAdPayload(ad)));
    }

    internal fun show(placement: String? = null): Boolean {
        // isReady is null when load was never called, so show returns false without touching any
        // ad. It does not change status; onAdHidden or onAdDisplayFailed do that later.
        val adReady = interstitialAd?.isReady
        var result = false
        if (adReady == true) {
            result = true
            logWarn("show true!")
            interstitialAd!!.showAd(placement);
        }
        logWarn("show2 $result")
        return result
    }

    internal fun dispose() {
        interstitialAd?.destroy()
        logDebug("dispose")
        // Once removed, a later createInterstitial with this id builds a new instance instead of
        // returning this one.
        allAds.remove(id)
    }

    /**
     * The log helpers prefix each message with the current ad unit id, which prints as null before
     * the first load.
     */
    private fun logError(msg: String) {
        Logger.e("InterstitialAd", "[${interstitialAd?.adUnitId}] $msg")
    }

    private fun logWarn(msg: String) {
        Logger.w("InterstitialAd", "[${interstitialAd?.adUnitId}] $msg")
    }

    private fun logDebug(msg: String) {
        Logger.d("InterstitialAd", "[${interstitialAd?.adUnitId}] $msg")
    }

}
