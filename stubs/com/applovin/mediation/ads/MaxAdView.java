// Stand-in for AppLovin MAX (not served): a plain ad service whose answers follow from its input and state.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * A banner or MREC view. A load, on the main looper, succeeds only once the SDK was initialized
 * and pays the impression's revenue; while auto refresh is on, a loaded ad reloads every 30 s.
 */
public class MaxAdView extends FrameLayout {
    static final long REFRESH_MILLIS = 30_000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, String> extraParameters = new HashMap<>();
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private String placement;
    private boolean autoRefresh = true;
    private boolean loaded;
    private boolean destroyed;
    private final Runnable refresh = this::loadAd;

    public MaxAdView(String adUnitId, Context context) {
        this(adUnitId, MaxAdFormat.BANNER, context);
    }

    public MaxAdView(String adUnitId, MaxAdFormat format, Context context) {
        // Nothing is ever added to this layout, so the view stays empty; the SDK's view renders
        // the loaded creative in it.
        super(context);
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public boolean isAutoRefreshEnabled() {
        return autoRefresh;
    }

    public void startAutoRefresh() {
        autoRefresh = true;
        scheduleRefresh();
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
        handler.removeCallbacks(refresh);
    }

    private void scheduleRefresh() {
        handler.removeCallbacks(refresh);
        if (autoRefresh && loaded && !destroyed) {
            handler.postDelayed(refresh, REFRESH_MILLIS);
        }
    }

    public void loadAd() {
        handler.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (AppLovinSdk.getInstance(getContext()).isInitialized()) {
                loaded = true;
                // Each load pays a fixed tenth of FullscreenAd.REVENUE, 0.001 USD, where the SDK
                // pays what the serving network reports.
                MaxAd ad = new MaxAd(format, adUnitId, placement, FullscreenAd.REVENUE / 10, FullscreenAd.waterfall(adUnitId, null));
                listener.onAdLoaded(ad);
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
                scheduleRefresh();
            } else {
                listener.onAdLoadFailed(adUnitId, FullscreenAd.notInitialized(adUnitId));
            }
        });
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacks(refresh);
    }
}
