// Stand-in for Amazon publisher ads (not served): bids succeed only after AdRegistration registered an app.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A bid: on the main looper it fails before registration and succeeds, for its sizes, after. */
public class DTBAdRequest {
    private List<DTBAdSize> sizes = Collections.emptyList();

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = Arrays.asList(sizes);
    }

    public void loadAd(DTBAdCallback callback) {
        List<DTBAdSize> requested = sizes;
        new Handler(Looper.getMainLooper()).post(() -> {
            // Once registered, every bid succeeds; the SDK can still fail with no fill.
            if (!AdRegistration.isInitialized()) {
                callback.onFailure(new AdError(AdError.ErrorCode.NO_ERROR_REGISTERED, "App is not registered"));
            } else {
                callback.onSuccess(new DTBAdResponse(requested));
            }
        });
    }
}
