// Stand-in for Amazon publisher ads (not served): bids succeed only after AdRegistration registered an app.
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}
