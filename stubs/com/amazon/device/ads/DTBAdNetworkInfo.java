// Stand-in for Amazon publisher ads (not served): bids succeed only after AdRegistration registered an app.
package com.amazon.device.ads;

public class DTBAdNetworkInfo {
    private final DTBAdNetwork network;

    public DTBAdNetworkInfo(DTBAdNetwork network) {
        this.network = network;
    }
}
