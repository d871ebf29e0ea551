// Stand-in for AppLovin MAX (not served): a plain ad service whose answers follow from its input and state.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** One SDK a process; initialize() calls back on the main looper, and ads load only after it. */
public final class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
    private volatile AppLovinSdkInitializationConfiguration initializationConfiguration;
    private volatile boolean initialized;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public AppLovinSdkInitializationConfiguration getInitializationConfiguration() {
        return initializationConfiguration;
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initializationConfiguration = configuration;
            initialized = true;
            if (listener != null) {
                listener.onSdkInitialized(this.configuration);
            }
        });
    }

    /**
     * Here this only logs the state; AppLovin's own SDK opens its mediation debugger screen.
     */
    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "mediation debugger: initialized=" + initialized + ", settings=" + settings);
    }
}
