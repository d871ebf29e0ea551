/*
 * Wraps one AppLovin MAX rewarded ad for a Flutter method channel, keyed by an integer id. Each
 * instance registers itself in a shared SparseArray when built and leaves it on dispose, and
 * createRewardedVideo hands back the registered instance when there is one. load sets LOADING and
 * sets this object as the MAX listener. On the first load with an Amazon slot, it asks for an
 * Amazon video bid and passes the bid to MAX before calling loadAd. MAX callbacks update status
 * and send events tagged with the id to Dart. state checks status against isReady, and show runs
 * only when the ad is ready.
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
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd

import flutter.guru.guru_applovin_flutter.log.Logger

import io.flutter.plugin.common.MethodChannel

class RewardedVideoAd(val id: Int, private val channel: MethodChannel) : MaxRewardedAdListener, MaxAdRevenueListener {

    private var rewardedAd: MaxRewardedAd? = null

    /**
     * Lifecycle value set by load and the MAX callbacks: LOADING on load, LOADED on load success,
     * FAILED on load or display failure, and CREATED again once the ad is hidden.
     */
    var status = AdStatus.CREATED

    /**
     * Cleared the first time load runs with a non-empty Amazon slot, so later loads on this object
     * skip the bid and call loadAd directly.
     */
    private var isFirstLoad = true

    init {
        // Registering here makes the object reachable through getAdForId until dispose removes it;
        // a second object built with the same id replaces the first in the map.
        allAds.put(id, this)
    }

    private fun logD(message: String) {
        Logger.d("RewardedAd", "[${rewardedAd?.adUnitId}] $message")
    }

    private fun logE(message: String) {
        Logger.e("RewardedAd", "[${rewardedAd?.adUnitId}] $message")
    }

    private fun logW(message: String) {
        Logger.w("RewardedAd", "[${rewardedAd?.adUnitId}] $message")
    }


    /**
     * Destroys the MAX instance and unregisters the id; the rewardedAd reference itself is kept,
     * so the log line below still shows its unit id.
     */
    internal fun dispose() {
        rewardedAd?.destroy()
        allAds.remove(id)
        logD("dispose")
    }

    /**
     * State reported as an AdStatus value and checked against isReady: a LOADING ad that is
     * already ready reads as LOADED, and a LOADED ad that is not ready, or whose MAX instance is
     * null, reads as FAILED; CREATED and FAILED pass through unchanged.
     */
    internal val state: Int
        get() = when (status) {
            AdStatus.LOADED -> {
                if (rewardedAd?.isReady == true) AdStatus.LOADED else AdStatus.FAILED
            }
            AdStatus.LOADING -> {
                if (rewardedAd?.isReady == true) AdStatus.LOADED else AdStatus.LOADING
            }
            else -> {
                status
            }
        }

    internal fun load(activity: Activity, adUnitId: String, amazonSlotId: String) {
        status = AdStatus.LOADING
        // Listeners are set again on every load, and the uid2 token from AdHelp is attached as an
        // extra parameter only when it is non-null.
        rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity)?.apply {
            setListener(this@RewardedVideoAd)
            setRevenueListener(this@RewardedVideoAd)
            val token = AdHelp.uid2Token
            if (token != null) {
                setExtraParameter("uid2_token", token)
            }
        }

        // Amazon bid is requested only on the first load; the MAX load starts once it answers
        if (isFirstLoad && amazonSlotId.isNotEmpty()) {
            isFirstLoad = false
            val adRequest = DTBAdRequest()
            // Asks for a 320 by 480 video slot. Each callback stores its result as a local extra
            // under its own key and then starts the MAX load, so the MAX request waits until the
            // bid answers either way.
            adRequest.setSizes(DTBAdSize.DTBVideo(320, 480, amazonSlotId))
            adRequest.loadAd(object : DTBAdCallback {
                override fun onFailure(error: AdError) {
                    logE("amazon reward ad load has failed: ${error.message}")
                    rewardedAd?.setLocalExtraParameter("amazon_ad_error", error)
                    rewardedAd?.loadAd()
                }

                override fun onSuccess(response: DTBAdResponse) {
                    logW("amazon reward ad load success")
                    rewardedAd?.setLocalExtraParameter("amazon_ad_response", response)
                    rewardedAd?.loadAd()
                }
            })
        } else {
            rewardedAd?.loadAd()
        }
    }

    override fun onAdClicked(ad: MaxAd) {
        channel.invokeMethod(
                "onRewardedVideoAdClicked",
                AdHelp.argumentsMapEx(id, AdHelp.toAdInfo(ad))
        )
        logD("onAdClicked")
    }

    override fun onAdDisplayFailed(ad: MaxAd, err: MaxError) {
        // Sends the error code plus ad fields, with an empty string in place of each null field.
        status = AdStatus.FAILED
        channel.invokeMethod(
                "onRewardedVideoAdDisplayFailed",
                AdHelp.argumentsMapEx(
                        id, mapOf(
                        "ad_error_code" to err.code,
                        "ad_format" to (ad.format?.label ?: ""),
                        "ad_source" to (ad.networkName ?: ""),
                        "ad_unit_name" to (ad.adUnitId ?: ""),
                        "ad_creative_id" to (ad.creativeId ?: ""),
                        "ad_network_name" to (ad.networkName ?: "")
                )
                )
        )
        logD("onAdDisplayFailed $err")
    }

    override fun onAdDisplayed(ad: MaxAd) {
        val adInfo = AdHelp.toAdInfo(ad)
        channel.invokeMethod(
                "onRewardedVideoAdDisplayed",
                AdHelp.argumentsMapEx(id, adInfo)
        )
        logD("onAdDisplayed $adInfo")
    }

    override fun onAdHidden(ad: MaxAd) {
        // Resetting to CREATED after the ad closes means state no longer reports LOADED, so the
        // caller must load again before the next show.
        status = AdStatus.CREATED
        channel.invokeMethod("onRewardedVideoAdHidden", AdHelp.argumentsMap(id))
        logD("onAdHidden")
    }

    override fun onAdLoadFailed(adUnitId: String, err: MaxError) {
        var waterfallName = "unknown"
        // Waterfall details are read only for logging; if reading them throws, the error is logged
        // and the failure event still goes out with the waterfall name left as unknown.
        try {
            val waterfall = err.waterfall
            waterfall?.let {
                logW("Waterfall Name: " + it.name + " and Test Name: " + it.testName)
                logW("Waterfall latency was: " + it.latencyMillis + " milliseconds")
                for (info in it.networkResponses) {
                    logW(
                            "Network -> " + info.mediatedNetwork + "...latency: " + info.latencyMillis
                            + "...credentials: " + info.credentials + " milliseconds" + "...error: " + info.error
                    )
                }
            }
            waterfall?.name?.let { waterfallName = it }
        } catch (th: Throwable) {
            logE("onAdLoadFailed error: ${th.message}")
        }

        status = AdStatus.FAILED
        channel.invokeMethod(
                "onRewardedVideoAdLoadFailed",
                AdHelp.argumentsMapEx(
                        id, mapOf(
                        "errorCode" to err.code,
                        "ad_unit_name" to adUnitId,
                        "ad_waterfall_name" to waterfallName
                )
                )
        )

        logD("onAdLoadFailed $err")
    }

    override fun onAdLoaded(ad: MaxAd) {
        var waterfallName = "unknown"
        try {
            val waterfall = ad.waterfall
            waterfall?.let {
                logW("Waterfall Name: " + it.name + " and Test Name: " + it.testName)
                logW("Waterfall latency was: " + it.latencyMillis + " milliseconds")
                for (info in it.networkResponses) {
                    logW(
                            "Network -> " + info.mediatedNetwork + "...latency: " + info.latencyMillis
                            + "...credentials: " + info.credentials + " milliseconds" + "...error: " + info.error
                    )
                }
            }
            waterfall?.name?.let { waterfallName = it }
        } catch (th: Throwable) {
            logE("onAdLoadFailed error: ${th.message}")
        }

        status = AdStatus.LOADED
        channel.invokeMethod(
                "onRewardedVideoAdLoaded",
                AdHelp.argumentsMapEx(id, mapOf("ad_waterfall_name" to waterfallName))
        )
    }

    override fun onAdRevenuePaid(ad: MaxAd) {
        logD("REWARDED onAdRevenuePaid")
        // Unlike the other events, the revenue event carries only the AdHelp payload map and no ad
        // id.
        channel.invokeMethod(
                "onAdImpression",
                mapOf("payload" to AdHelp.toAdPayload(ad))
        )
    }

    override fun onRewardedVideoCompleted(ad: MaxAd) {
        channel.invokeMethod("onRewardedVideoCompleted", AdHelp.argumentsMap(id))
        logD("onRewardedVideoCompleted")
    }

    override fun onRewardedVideoStarted(ad: MaxAd) {
        channel.invokeMethod("onRewardedVideoStarted", AdHelp.argumentsMap(id))
        logD("onUserRewarded")
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        channel.invokeMethod(
                "onRewardedVideoUserRewarded",
                AdHelp.argumentsMapEx(id, AdHelp.toAdInfo(ad))
        )
        logD("onUserRewarded")
    }

    /**
     * Returns true only when MAX reports the ad ready and showAd was called; a null placement goes
     * to showAd as is. The display outcome arrives later through onAdDisplayed or
     * onAdDisplayFailed.
     */
    internal fun show(placement: String? = null): Boolean {
     var result = false
        if(rewardedAd?.isReady == true){
         logW("show true!")
            rewardedAd?.showAd(placement)
            result = true
        }
     logW("show2 $result")
        return result
    }

    companion object {
        /**
         * Process-wide map from id to ad, filled by the constructor and emptied by dispose.
         */
        private val allAds = SparseArray<RewardedVideoAd>()

        fun createRewardedVideo(id: Int, channel: MethodChannel): RewardedVideoAd {
            // Reuses the registered ad for a known id, so that ad keeps the channel it was first
            // given; only an unknown id builds a new one.
            return getAdForId(id) ?: RewardedVideoAd(id, channel)
        }

        fun getAdForId(id: Int): RewardedVideoAd? {
            return allAds[id]
        }
    }

}
