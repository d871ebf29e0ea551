// Stand-in for AppLovin MAX (not served): a plain ad service whose answers follow from its input and state.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.sdk.AppLovinSdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * What the full-screen ads share: a load, on the main looper, succeeds only once the SDK was
 * initialized; the loaded ad is ready until shown; showing displays it, pays its revenue and hides it.
 */
abstract class FullscreenAd {
    /** Revenue of one impression, in USD. */
    static final double REVENUE = 0.01;
    static final int ERROR_SDK_NOT_INITIALIZED = -5001;
    static final int ERROR_NOT_READY = -24;

    final Handler handler = new Handler(Looper.getMainLooper());
    final String adUnitId;
    final Context context;
    final MaxAdFormat format;
    final Map<String, String> extraParameters = new HashMap<>();
    final Map<String, Object> localExtraParameters = new HashMap<>();
    MaxAdListener listener;
    MaxAdRevenueListener revenueListener;
    private boolean ready;
    private boolean destroyed;

    FullscreenAd(String adUnitId, MaxAdFormat format, Context context) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.context = context;
    }

    static MaxAdWaterfallInfo waterfall(String adUnitId, MaxError error) {
        return new MaxAdWaterfallInfo("Default Waterfall", "Control", 0,
                Collections.singletonList(new MaxNetworkResponseInfo("AppLovin", 0, null, error)));
    }

    /** The load error before the SDK was initialized, with the waterfall that tried. */
    static MaxError notInitialized(String adUnitId) {
        MaxError error = new MaxError(ERROR_SDK_NOT_INITIALIZED, "AppLovin SDK is not initialized", null);
        return new MaxError(error.getCode(), error.getMessage(), waterfall(adUnitId, error));
    }

    public String getAdUnitId() {
        return adUnitId;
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

    public boolean isReady() {
        return ready && !destroyed;
    }

    public void loadAd() {
        handler.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (AppLovinSdk.getInstance(context).isInitialized()) {
                ready = true;
                // Every load pays the fixed REVENUE of 0.01 USD; in the SDK the amount comes from
                // the serving network.
                listener.onAdLoaded(new MaxAd(format, adUnitId, null, REVENUE, waterfall(adUnitId, null)));
            } else {
                listener.onAdLoadFailed(adUnitId, notInitialized(adUnitId));
            }
        });
    }

    public void showAd(String placement) {
        MaxAd ad = new MaxAd(format, adUnitId, placement, REVENUE, waterfall(adUnitId, null));
        if (!isReady()) {
            handler.post(() -> {
                if (listener != null) {
                    listener.onAdDisplayFailed(ad, new MaxError(ERROR_NOT_READY, "Ad is not ready", null));
                }
            });
            return;
        }
        ready = false;
        // Display, revenue, onShown and hiding run back to back in one main-looper task; the SDK
        // hides the ad only when the user closes it.
        handler.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            listener.onAdDisplayed(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            onShown(ad);
            listener.onAdHidden(ad);
        });
    }

    /** Between display and hiding. */
    void onShown(MaxAd ad) {
    }

    public void destroy() {
        destroyed = true;
        ready = false;
    }
}
