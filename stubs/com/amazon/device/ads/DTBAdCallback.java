// Stand-in for Amazon publisher ads (not served): bids succeed only after AdRegistration registered an app.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError error);

    void onSuccess(DTBAdResponse response);
}
