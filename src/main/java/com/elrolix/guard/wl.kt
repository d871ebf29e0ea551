package com.elrolix.guard

import android.content.Context
import com.applovin.sdk.AppLovinSdkInitializationConfiguration

/** The AppLovin initialization-configuration builder for the SDK key. */
object wl {
    fun a(sdkKey: String, context: Context): AppLovinSdkInitializationConfiguration.Builder =
        AppLovinSdkInitializationConfiguration.builder(sdkKey, context)
}
