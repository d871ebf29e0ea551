// Stand-in for AppLovin MAX (not served): a plain ad service whose answers follow from its input and state.
package com.applovin.sdk;

import java.util.HashMap;
import java.util.Map;

public final class AppLovinSdkSettings {
    private boolean verboseLogging;
    private boolean muted;
    private String userIdentifier;
    private final Map<String, String> extraParameters = new HashMap<>();

    public boolean isVerboseLogging() {
        return verboseLogging;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    /**
     * This stub only stores the pair, while AppLovin applies extra parameters to how its SDK
     * behaves.
     */
    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    @Override
    public String toString() {
        return "verbose=" + verboseLogging + " muted=" + muted + " user=" + userIdentifier + " extras=" + extraParameters;
    }
}
