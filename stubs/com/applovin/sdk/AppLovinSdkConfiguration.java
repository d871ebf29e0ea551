// Stand-in for AppLovin MAX (not served): a plain ad service whose answers follow from its input and state.
package com.applovin.sdk;

import java.util.Locale;

public final class AppLovinSdkConfiguration {
    /** The device's country, from its locale. */
    public String getCountryCode() {
        // Here the country comes from the locale; AppLovin's SDK gets it from its servers.
        return Locale.getDefault().getCountry();
    }
}
