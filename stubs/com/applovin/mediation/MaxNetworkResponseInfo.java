// Stand-in for AppLovin MAX (not served): a plain ad service whose answers follow from its input and state.
package com.applovin.mediation;

import android.os.Bundle;

public final class MaxNetworkResponseInfo {
    private final String mediatedNetwork;
    private final long latencyMillis;
    private final Bundle credentials;
    private final MaxError error;

    public MaxNetworkResponseInfo(String mediatedNetwork, long latencyMillis, Bundle credentials, MaxError error) {
        this.mediatedNetwork = mediatedNetwork;
        this.latencyMillis = latencyMillis;
        this.credentials = credentials;
        this.error = error;
    }

    /**
     * A plain name here; the SDK returns a MaxMediatedNetworkInfo object.
     */
    public String getMediatedNetwork() {
        return mediatedNetwork;
    }

    public long getLatencyMillis() {
        return latencyMillis;
    }

    public Bundle getCredentials() {
        return credentials;
    }

    public MaxError getError() {
        return error;
    }
}
