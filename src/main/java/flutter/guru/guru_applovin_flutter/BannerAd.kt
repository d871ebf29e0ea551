/*
 * Manages MAX banner views, each keyed by an integer id that is both its key in a shared companion
 * registry and the view id of its full-screen FrameLayout container. Load, display, click, hide
 * and revenue callbacks go to Flutter over the method channel, tagged with that id except the
 * impression event. load builds a fresh view with auto refresh stopped, optionally after an Amazon
 * bid. show wraps the view in the container, places and rotates it, and starts refresh. hide,
 * updateOrientation and dispose find the container again by id, and dereference bannerAd, so load
 * must run before any of them.
 */
package flutter.guru.guru_applovin_flutter

import android.app.Activity
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.FloatRange
import androidx.core.util.valueIterator
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import flutter.guru.guru_applovin_flutter.log.Logger
import io.flutter.plugin.common.MethodChannel

class BannerAd(private val id: Int, private val channel: MethodChannel) : MaxAdViewAdListener,
    MaxAdRevenueListener {

    init {
        // Registering here means constructing a second instance with the same id replaces the
        // earlier entry; createBanner avoids that by reusing the existing one.
        allAds.put(id, this)
    }

    private var bannerAd: MaxAdView? = null
    /**
     * load sets LOADING and the callbacks set LOADED, FAILED or HIDDEN; onAdLoadFailed reads this
     * to ignore failures after a success.
     */
    var status = AdStatus.CREATED

    // 0 = top, 1 = bottom, 2 = left, 3 = right
    private var bannerPosition = 1

    /**
     * Added to translationX in show, so it is in pixels and shifts the banner along its edge; the
     * sign is flipped for the right and bottom positions.
     */
    @FloatRange(from = -18.0, to = 18.0)
    private var bannerOffset = 0F

    /**
     * Only compared and stored by updateOrientation; 0 until the first call.
     */
    @ScreenOrientation
    private var orientation = 0
    var anchorType = Gravity.BOTTOM // 默认居中在底部
    var anchorOffset = 0.0
    var horizontalCenterOffset = 0.0

    companion object {
        private val allAds = SparseArray<BannerAd>()

        /**
         * When an ad already exists for the id it is returned as is, and the channel argument is
         * not used.
         */
        fun createBanner(id: Int, channel: MethodChannel): BannerAd {
            return getAdForId(id) ?: BannerAd(id, channel)
        }

        fun orientationChanged(activity: Activity, @ScreenOrientation orientation: Int) {
            for (ad in allAds.valueIterator()) {
                ad.updateOrientation(activity, orientation)
            }
        }

        /**
         * With a null activity nothing is disposed and every ad stays registered.
         */
        fun disposeAll(activity: Activity?) {
            if (activity != null) {
                // A copy, since dispose removes each ad from allAds.
                for (ad in allAds.valueIterator().asSequence().toList()) {
                    ad.dispose(activity)
                }
            }
        }

        fun getAdForId(id: Int): BannerAd? {
            return allAds.get(id)
        }
    }

    /**
     * Unregisters first, then destroys the view, then detaches the container found by the ad id if
     * it is still in the hierarchy.
     */
    internal fun dispose(activity: Activity) {
        allAds.remove(id)
        bannerAd!!.destroy()
        val viewById = activity.findViewById<ViewGroup?>(id)
        if (viewById != null) {
            if (viewById.parent is ViewGroup) {
                (viewById.parent as ViewGroup).removeView(viewById)
            }
        }
    }

    /**
     * Only the view is hidden and refresh paused; the container stays attached, so a later show
     * takes its else branch and resumes this same view.
     */
    internal fun hide(activity: Activity) {
        val viewById = activity.findViewById<View>(id)
        if (viewById != null && bannerAd!!.visibility != View.GONE) {
            bannerAd!!.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
            bannerAd!!.stopAutoRefresh()
            bannerAd!!.visibility = View.GONE
        }
    }

    /**
     * placement falls back to "Unknown" when null.
     */
    internal fun load(activity: Activity, adUnitId: String, adAmazonSlotId: String?, placement: String? = null) {
        status = AdStatus.LOADING
        // A reload destroys the previous view and drops its container, so show() attaches the new
        // view.
        this.bannerAd?.destroy()
        // Dropping the old container makes the next show build a new one around the new view.
        activity.findViewById<View>(id)?.let { (it.parent as ViewGroup).removeView(it) }
        val bannerAd = MaxAdView(adUnitId, activity)
        bannerAd.setPlacement(placement ?: "Unknown");
        bannerAd.setListener(this)
        bannerAd.setRevenueListener(this)
        bannerAd.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
        // The UID2 token is passed only when AdHelp holds one.
        val uid2Token = AdHelp.uid2Token
        if (uid2Token != null) {
            bannerAd.setExtraParameter("uid2_token", uid2Token)
        }
        // Refresh stays stopped until show starts it, so a loaded but unshown banner does not
        // refresh.
        bannerAd.stopAutoRefresh()
        this.bannerAd = bannerAd


        // With a non-blank slot, a 320x50 Amazon bid runs first and both outcomes still call MAX
        // loadAd, passing the response or the error as a local extra parameter; a null or blank
        // slot loads straight away.
        if (adAmazonSlotId != null && !adAmazonSlotId.isBlank()) {
            val adRequest = DTBAdRequest()

            adRequest.setSizes(DTBAdSize(320, 50, adAmazonSlotId))
            adRequest.loadAd(object : DTBAdCallback {
                override fun onFailure(adError: AdError) {
                    logDebug("Amazon:Oops banner ad load has failed: " + adError.getMessage())
                    // Reads the field, not the local, so if load ran again before this callback
                    // the newer view is the one loaded.
                    val view = this@BannerAd.bannerAd
                    if (view != null) {
                        view.setLocalExtraParameter("amazon_ad_error", adError)
                        view.loadAd()
                    }
                }

                override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                    logDebug("Amazon BannerAd load success")
                    val view = this@BannerAd.bannerAd
                    if (view != null) {
                        view.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
                        view.loadAd()
                    }
                }
            })
        } else {
            bannerAd.loadAd()
        }
    }

    override fun onAdClicked(ad: MaxAd) {
        channel.invokeMethod("onBannerAdClicked", AdHelp.argumentsMap(id))
    }

    override fun onAdDisplayFailed(ad: MaxAd, err: MaxError) {
        status = AdStatus.FAILED
        channel.invokeMethod(
            "onBannerAdDisplayFailed", AdHelp.argumentsMap(
                id, "ad_error_code", err.code
            )
        )
    }

    override fun onAdDisplayed(ad: MaxAd) {
        channel.invokeMethod(
            "onBannerAdDisplayed", AdHelp.argumentsMapEx(
                id, mapOf(
                    "ad_revenue" to ad.revenue,
                    "ad_format" to (ad.format?.label ?: ""),
                    "ad_source" to (ad.networkName ?: ""),
                    "ad_unit_name" to (ad.adUnitId ?: ""),
                )
            )
        )
    }

    override fun onAdHidden(ad: MaxAd) {
        status = AdStatus.HIDDEN
        channel.invokeMethod("onBannerAdHidden", AdHelp.argumentsMap(id))
        Logger.w("Ads", "onBannerAdHidden")
    }

    /**
     * Once a load has succeeded, later failures are dropped: status stays LOADED and Flutter is
     * not told.
     */
    override fun onAdLoadFailed(adUnitId: String, err: MaxError) {
        var reportedWaterfallName = "unknown"
        if (status == AdStatus.LOADED) {
            return
        }
        // Waterfall logging is guarded so that any exception leaves the reported name as "unknown"
        // and the failure event is still sent.
        try {
            val waterfall = err.waterfall
            val waterfallName: String? = waterfall?.let {
                logWarn("Waterfall Name: " + it.name + " and Test Name: " + it.testName)
                logWarn("Waterfall latency was: " + it.latencyMillis + " milliseconds")
                for (networkResponse in it.networkResponses) {
                    val mediatedNetwork = networkResponse.mediatedNetwork
                    val latencyMillis = networkResponse.latencyMillis
                    val credentials = networkResponse.credentials
                    val error = networkResponse.error
                    logWarn("Network -> " + mediatedNetwork + "...latency: " + latencyMillis + "...credentials: " + credentials + " milliseconds...error: " + error)
                }
                it.name
            }
            reportedWaterfallName = waterfallName ?: "unknown"
        } catch (e: Throwable) {
            logError("onAdLoadFailed error: " + e.message)
        }

        status = AdStatus.FAILED

        channel.invokeMethod(
            "onBannerAdLoadFailed", AdHelp.argumentsMapEx(
                id, mapOf(
                    "ad_error_code" to err.code,
                    "ad_waterfall_name" to reportedWaterfallName,
                )
            )
        )
    }

    /**
     * Same waterfall logging as onAdLoadFailed; the waterfall name is reported alongside revenue,
     * format, network and unit id.
     */
    override fun onAdLoaded(ad: MaxAd) {
        var reportedWaterfallName = "unknown"
        try {
            val waterfall = ad.getWaterfall()
            val waterfallName = waterfall?.let {
                logWarn("Waterfall Name: " + it.name + " and Test Name: " + it.testName)
                logWarn("Waterfall latency was: " + it.latencyMillis + " milliseconds")
                for (networkResponse in it.networkResponses) {
                    val mediatedNetwork = networkResponse.mediatedNetwork
                    val latencyMillis = networkResponse.latencyMillis
                    val credentials = networkResponse.credentials
                    val error = networkResponse.error
                    logWarn("Network -> " + mediatedNetwork + "...latency: " + latencyMillis + "...credentials: " + credentials + " milliseconds...error: " + error)
                }
                it.name
            }
            reportedWaterfallName = waterfallName ?: "unknown"
        } catch (e: Throwable) {
            logError("onAdLoadFailed error: " + e.message)
        }
        val arguments = mapOf(
            "ad_revenue" to ad.revenue,
            "ad_format" to (ad.format?.label ?: ""),
            "ad_source" to (ad.networkName ?: ""),
            "ad_unit_name" to (ad.adUnitId ?: ""),
            "ad_waterfall_name" to reportedWaterfallName,
        )
        status = AdStatus.LOADED
        channel.invokeMethod(
            "onBannerAdLoaded", AdHelp.argumentsMapEx(
                id, arguments
            )
        )
    }

    /**
     * Unlike the other events this carries no banner id, only the payload built by AdHelp.
     */
    override fun onAdRevenuePaid(ad: MaxAd) {
        channel.invokeMethod(
            "onAdImpression", mapOf(
                "payload" to AdHelp.toAdPayload(ad)
            )
        )
    }

    override fun onAdCollapsed(ad: MaxAd) {
    }

    override fun onAdExpanded(ad: MaxAd) {
    }

    internal fun show(
        activity: Activity,
        overridePosition: Int? = null,
        @FloatRange(from = -18.0, to = 18.0) overrideOffset: Float? = null
    ) {
        var viewGroup = activity.findViewById<ViewGroup>(id)
        // A rebuild is needed only when a supplied offset or position differs from the stored one;
        // the new value is stored at the same time, so later calls without overrides keep it.
        var needRecreate =
            if (overrideOffset == null || overrideOffset == bannerOffset) false else {
                bannerOffset = overrideOffset
                true
            }
        if (overridePosition != null) {
            if (overridePosition != bannerPosition) {
                bannerPosition = overridePosition
                needRecreate = true
            }
        }
        // Tearing down the old container sends control into the rebuild branch below with the new
        // geometry.
        if (viewGroup != null && needRecreate) {
            logInfo("params changed! re-attach view!!")
            viewGroup.removeAllViews()
            (viewGroup.parent as ViewGroup).removeView(viewGroup)
            viewGroup = null
        }


        if (viewGroup == null) {
            val inTablet = AppLovinSdkUtils.isTablet(activity)
            // 90 dp on tablets, 50 dp otherwise; width is the shorter screen side, so on a
            // 1080x2340 screen widthPx is 1080 in either orientation.
            val heightDp = if (inTablet) 90 else 50
            val heightPx = AppLovinSdkUtils.dpToPx(activity, heightDp)
            val displayMetrics = activity.resources.displayMetrics
            val widthPx = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)
            val frameLayout = FrameLayout(activity)
            frameLayout.id = id
            activity.addContentView(frameLayout, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            logInfo("BannerAd show!!! bannerSize:" + widthPx + "x" + heightPx)

            val gravity: Int
            val view: View?
            val bannerAd = bannerAd
            view = if (bannerAd == null) {
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                null
            } else {
                when (bannerPosition) {
                    // left
                    2 -> {
                        // Rotation is about the view center, which START gravity puts at
                        // widthPx/2; moving it to heightPx/2 keeps the rotated strip at the left
                        // edge, e.g. widthPx 1080 and heightPx 150 give translationX -465, so the
                        // strip spans x 0 to 150.
                        bannerAd.translationX = heightPx * 0.5f - 0.5f * widthPx + bannerOffset
                        bannerAd.rotation = 90f
                        gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    }

                    // right
                    3 -> {
                        // Mirror of the left case: with END gravity the center sits at screen
                        // width minus widthPx/2, and translating by widthPx/2 minus heightPx/2
                        // moves the rotated strip flush with the right edge.
                        bannerAd.translationX = 0.5f * widthPx - heightPx * 0.5f - bannerOffset
                        bannerAd.rotation = 270f
                        gravity = Gravity.END or Gravity.CENTER_VERTICAL
                    }

                    // top
                    0 -> {
                        bannerAd.translationX = bannerOffset
                        bannerAd.rotation = 0f
                        gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                    }

                    else -> {
                        // Any position other than 0, 2 or 3 lands here as bottom, with the offset
                        // negated.
                        bannerAd.translationX = -bannerOffset
                        bannerAd.rotation = 0f
                        gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    }
                }
                bannerAd
            }

            val frame = FrameLayout.LayoutParams(widthPx, heightPx)
            frame.gravity = gravity
            frameLayout.addView(view, frame)
            bannerAd!!.visibility = View.VISIBLE
            bannerAd.startAutoRefresh()
        } else {
            // The container exists and nothing changed, so the same view is resumed, undoing hide.
            bannerAd!!.startAutoRefresh()
            bannerAd!!.visibility = View.VISIBLE
        }
    }

    /**
     * Rebuilds only when the orientation differs and a container exists; the new orientation is
     * stored either way. A banner hidden at that moment loses its container and is rebuilt by its
     * next show.
     */
    internal fun updateOrientation(activity: Activity, @ScreenOrientation orientation: Int) {
        var viewGroup = activity.findViewById<ViewGroup?>(id)
        if (this.orientation != orientation && viewGroup != null) {
            val show = bannerAd!!.visibility != View.GONE
            bannerAd!!.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
            bannerAd!!.stopAutoRefresh()
            bannerAd!!.visibility = View.GONE
            viewGroup.removeAllViews()
            (viewGroup.parent as ViewGroup).removeView(viewGroup)
            if (show) {
                // Re-shows with the stored position and offset, since no overrides are passed.
                show(activity)
            }

        }
        this.orientation = orientation
    }

    //region LOG
    private fun logDebug(message: String) {
        Logger.d("BannerAd", message)
    }

    private fun logError(message: String) {
        Logger.e("BannerAd", message)
    }

    private fun logInfo(message: String) {
        Logger.e("BannerAd", message)
    }

    private fun logWarn(message: String) {
        Logger.w("BannerAd", message)
    }
    //endregion
}
