/*
 * Shows one 300x250 MaxAdView per integer id on top of the Flutter activity and reports its
 * lifecycle back to Dart over a MethodChannel. Each instance registers itself in the companion's
 * allAds table on construction, and the companion methods look ads up there. The Dart side calls
 * load first, then show and hide; show and hide need a view created by load. The ad is wrapped in
 * a full-screen FrameLayout whose view id equals the ad id, so every method finds its container
 * with findViewById(id). Listener callbacks update status and forward the events to Dart.
 */
package flutter.guru.guru_applovin_flutter

import android.app.Activity
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.util.valueIterator

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils

import flutter.guru.guru_applovin_flutter.log.Logger

import io.flutter.plugin.common.MethodChannel

/**
 * Constructing an instance registers it under id, replacing any earlier instance with that id.
 * createMrec reuses an existing one instead.
 */
class MrecAd(private val id: Int, private val channel: MethodChannel) : MaxAdViewAdListener, MaxAdRevenueListener {

    /**
     * Offsets persist across show calls and are applied as pixel margins from the top-start
     * corner. A value of 12.7 becomes a 12 px margin.
     */
    private var horizontalOffset: Float = 0f
    private var verticalOffset: Float = 0f

    /**
     * Starts at 0, so the first updateOrientation call with any other value rebuilds a view that
     * is already shown.
     */
    @ScreenOrientation
    private var orientation = 0

    private var mrecAd: MaxAdView? = null
    /**
     * Moves CREATED to LOADING in load, then to LOADED or FAILED in the listeners; onAdHidden sets
     * HIDDEN and a display failure sets FAILED.
     */
    var status = AdStatus.CREATED

    init {
        allAds.put(id, this)
    }

    private fun logDebug(msg: String) {
        Logger.d("MrecAd", msg)
    }

    private fun logError(msg: String) {
        Logger.e("MrecAd", msg)
    }

    private fun logInfo(msg: String) {
        Logger.d("MrecAd", msg)
    }

    private fun logWarn(msg: String) {
        Logger.w("MrecAd", msg)
    }

    /**
     * Removes the ad from the registry before its view is torn down, so a later createMrec with
     * this id builds a new instance.
     */
    internal fun dispose(activity: Activity) {

        allAds.remove(id)
        mrecAd!!.destroy()
        // remove view from parent
        val view = activity.findViewById<View>(id) ?: return
        if (view.parent is ViewGroup) {
            val parent = view.parent as ViewGroup
            parent.removeView(view)
        }
    }

    /**
     * Leaves the container attached and only hides the ad view, so a later show takes the
     * existing-container path and just restarts refresh. If show was never called, nothing
     * happens.
     */
    internal fun hide(activity: Activity) {
        if (activity.findViewById<View>(id) == null) return

        // This extra parameter is set before every stopAutoRefresh call in this class.
        mrecAd!!.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
        mrecAd!!.stopAutoRefresh()

        mrecAd!!.visibility = View.GONE
    }

    internal fun load(activity: Activity, adUnitId: String, adAmazonSlotId: String?, placement: String?) {
        status = AdStatus.LOADING
        // A reload destroys the previous view and drops its container, so show attaches the new
        // view.
        this.mrecAd?.destroy()
        // Dropping the old container makes show find no view for this id and build a fresh one
        // around the new MaxAdView.
        activity.findViewById<View>(id)?.let { (it.parent as ViewGroup).removeView(it) }
        val mrecAd = MaxAdView(adUnitId, MaxAdFormat.MREC, activity)
        mrecAd.placement = placement ?: "Unknown"
        mrecAd.setListener(this)
        mrecAd.setRevenueListener(this)
        mrecAd.setExtraParameter("allow_pause_auto_refresh_immediately", "true")

        // setting Uid2
        val uid2TokenKey = "uid2_token"
        val uid2Token = AdHelp.uid2Token
        if (uid2Token != null) {
            mrecAd.setExtraParameter(uid2TokenKey, uid2Token)
        }

        // Auto refresh stays off after load; only show starts it.
        mrecAd.stopAutoRefresh()

        this.mrecAd = mrecAd
        // With no slot id the mediation load starts at once. Otherwise it waits for the DTB
        // request's callback, and failure or success both still call loadAd.
        if (adAmazonSlotId.isNullOrBlank()) {
            this.mrecAd?.loadAd()
            return
        }

        val adLoader = DTBAdRequest()
        adLoader.setSizes(DTBAdSize(300, 250, adAmazonSlotId))
        adLoader.loadAd(object : DTBAdCallback {
            override fun onFailure(adError: AdError) {
                logDebug("Amazon:Oops mrec ad load has failed: ${adError.message}")
                // The callback reads the current field, not the local view, so if load ran again
                // meanwhile, the newest view is the one loaded.
                this@MrecAd.mrecAd?.let {
                    it.setLocalExtraParameter("amazon_ad_error", adError)
                    // Send ad request to ad mediation partners
                    it.loadAd()
                }
            }

            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                logDebug("Amazon MrecAd load success")
                this@MrecAd.mrecAd?.let {
                    it.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
                    // Send ad request to ad mediation partners
                    it.loadAd()
                }
            }

        })
    }

    override fun onAdClicked(ad: MaxAd) {
        channel.invokeMethod("onMrecAdClicked", AdHelp.argumentsMap(id))
    }

    /**
     * Display failures reach Dart with the error code only, unlike load failures, which also carry
     * a waterfall name.
     */
    override fun onAdDisplayFailed(ad: MaxAd, err: MaxError) {
        status = AdStatus.FAILED
        val map = AdHelp.argumentsMap(id, "ad_error_code", err.code)
        channel.invokeMethod("onMrecAdDisplayFailed", map)
    }

    /**
     * Unlike onAdLoaded, this payload has no waterfall name.
     */
    override fun onAdDisplayed(ad: MaxAd) {
        val map = mapOf(
                Pair("ad_revenue", ad.revenue),
                Pair("ad_format", ad.format?.label ?: ""),
                Pair("ad_source", ad.networkName ?: ""),
                Pair("ad_unit_name", ad.adUnitId ?: ""),
        )
        channel.invokeMethod("onMrecAdDisplayed", AdHelp.argumentsMapEx(id, map))
    }

    override fun onAdHidden(ad: MaxAd) {
        status = AdStatus.HIDDEN
        channel.invokeMethod("onMrecAdHidden", AdHelp.argumentsMap(id))
        Logger.w("Ads", "onMrecAdHidden")
    }

    override fun onAdLoadFailed(adUnitId: String, err: MaxError) {
        // Once an ad has loaded, later failures such as failed refreshes are ignored. They neither
        // change status nor reach Dart until load resets status to LOADING.
        if (status == AdStatus.LOADED) return

        var waterfallName = "unknown"
        // Waterfall logging is best effort: any throwable is logged, and the event is still sent
        // with the name "unknown".
        try {
            err.waterfall?.let {
                logWarn("Waterfall Name: ${it.name} and Test Name: ${it.testName}")
                logWarn("Waterfall latency was: ${it.latencyMillis} milliseconds")
                it.networkResponses.forEach {
                    logWarn("Network -> ${it.mediatedNetwork}...latency: ${it.latencyMillis}...credentials: ${it.credentials} milliseconds...error: ${it.error}")
                }
                waterfallName = it.name ?: waterfallName
            }
        } catch (e: Throwable) {
            logError("onAdLoadFailed error: ${e.message}")
        }

        status = AdStatus.FAILED
        val map = AdHelp.argumentsMapEx(id, mapOf(Pair("ad_error_code", err.code), Pair("ad_waterfall_name", waterfallName)))
        channel.invokeMethod("onMrecAdLoadFailed", map)
    }

    /**
     * Mirrors the failure path. It logs the waterfall, falls back to "unknown" for the name, sets
     * LOADED and sends revenue, format, network and ad unit to Dart.
     */
    override fun onAdLoaded(ad: MaxAd) {
        var waterfallName = "unknown"
        try {
            ad.waterfall?.let {
                logWarn("Waterfall Name: ${it.name} and Test Name: ${it.testName}")
                logWarn("Waterfall latency was: ${it.latencyMillis} milliseconds")
                it.networkResponses.forEach {
                    logWarn("Network -> ${it.mediatedNetwork}...latency: ${it.latencyMillis}...credentials: ${it.credentials} milliseconds...error: ${it.error}")
                }
                waterfallName = it.name ?: waterfallName
            }
        } catch (e: Throwable) {
            logError("onAdLoadFailed error: ${e.message}")
        }

        val map: Map<String, Any> = mapOf(
                Pair("ad_revenue", ad.revenue),
                Pair("ad_format", ad.format?.label ?: ""),
                Pair("ad_source", ad.networkName ?: ""),
                Pair("ad_unit_name", ad.adUnitId ?: ""),
                Pair("ad_waterfall_name", waterfallName))
        status = AdStatus.LOADED
        channel.invokeMethod("onMrecAdLoaded", AdHelp.argumentsMapEx(id, map))
    }

    /**
     * Sends "onAdImpression" with only the payload and without the ad id, unlike the other events.
     */
    override fun onAdRevenuePaid(ad: MaxAd) {
        channel.invokeMethod("onAdImpression", mapOf(
                Pair("payload", AdHelp.toAdPayload(ad))
        ))
    }

    /**
     * A null override keeps the stored offset. A changed offset forces the container to be
     * rebuilt, because margins are only applied when the ad view is added.
     */
    internal fun show(activity: Activity, overrideHorizontalOffset: Float? = null, overrideVerticalOffset: Float? = null) {
        val existView = activity.findViewById<View>(id) as ViewGroup?

        var shouldReattach = false

        overrideVerticalOffset?.also {
            if (it != verticalOffset) {
                shouldReattach = true
                verticalOffset = it
            }
        }
        overrideHorizontalOffset?.also {
            if (it != horizontalOffset) {
                shouldReattach = true
                horizontalOffset = it
            }
        }

        var containerView: ViewGroup? = existView

        // For example, with verticalOffset 0 and an override of 100, the old container is removed
        // and a new one places the ad 100 px from the top.
        if (existView != null && shouldReattach) {
            logInfo("params changed! re-attach view!!")
            existView.removeAllViews()
            val parent = existView.parent as ViewGroup
            parent.removeView(existView)

            containerView = null
        }

        // Reached on the first show, after load dropped the container, after an offset change, or
        // after updateOrientation removed the view.
        if (containerView == null) {
            containerView = FrameLayout(activity)
            containerView.id = id

            // 300x250 dp in pixels. For example, at density 2.0 the result is 600x500 px.
            val widthPx = AppLovinSdkUtils.dpToPx(activity, 300)
            val heightPx = AppLovinSdkUtils.dpToPx(activity, 250)

            val adView: View? = mrecAd
            val params = FrameLayout.LayoutParams(
                    widthPx,
                    heightPx
            )
            params.gravity = Gravity.TOP or Gravity.START
            params.setMargins(horizontalOffset.toInt(), verticalOffset.toInt(), 0, 0)
            // The MaxAdView from the last load is placed inside a full-screen FrameLayout, so the
            // margins position it over the activity content.
            containerView.addView(adView, params)

            val activityLayoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            activity.addContentView(containerView, activityLayoutParams)

            mrecAd!!.visibility = View.VISIBLE
            mrecAd!!.startAutoRefresh()

        } else {
            // The container is already attached, for example after hide, so only refresh and
            // visibility are restored.
            mrecAd!!.startAutoRefresh()
            mrecAd!!.visibility = View.VISIBLE
        }

    }

    internal fun updateOrientation(activity: Activity, @ScreenOrientation orientation: Int) {
        val existView = activity.findViewById<View>(id) as ViewGroup?

        // 横竖屏未变化时,不需要重置广告
        if (this.orientation != orientation && existView != null) {
            // An ad hidden by hide stays removed after a rotation. Only a visible ad is shown
            // again, rebuilt with the stored offsets through show's new-container path.
            val shouldRebuild = mrecAd!!.visibility != View.GONE
            // 停止广告刷新并隐藏
            mrecAd!!.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
            mrecAd!!.stopAutoRefresh()

            mrecAd!!.visibility = View.GONE
            // 销毁容器广告
            existView.removeAllViews()
            val parent = existView.parent as ViewGroup
            parent.removeView(existView)

            // 重新展示广告
            if (shouldRebuild) {
                show(activity)
            }
        }

        // Stored even when no view exists, so a later show after rotation builds at the current
        // layout without an extra rebuild.
        this.orientation = orientation
    }

    override fun onAdCollapsed(ad: MaxAd) {
    }

    override fun onAdExpanded(ad: MaxAd) {
    }


    companion object {
        private val allAds = SparseArray<MrecAd>()

        /**
         * For an existing id the channel argument is ignored and the registered instance keeps its
         * original channel.
         */
        fun createMrec(id: Int, channel: MethodChannel): MrecAd {
            return getAdForId(id) ?: MrecAd(id, channel)
        }

        fun disposeAll(activity: Activity?) {
            if (activity == null) return
            // A copy, since dispose removes each ad from allAds.
            for (ad in allAds.valueIterator().asSequence().toList()) {
                ad.dispose(activity)
            }
        }

        fun getAdForId(id: Int): MrecAd? {
            return allAds.get(id)
        }

        /**
         * Iterating the live registry is possible here because updateOrientation never adds to or
         * removes from allAds.
         */
        fun orientationChanged(activity: Activity, @ScreenOrientation orientation: Int) {
            for (ad in allAds.valueIterator()) {
                ad.updateOrientation(activity, orientation)
            }
        }
    }
}
