// Stand-in for Google Mobile Ads (not served).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
    /**
     * Google's InitializationStatus offers getAdapterStatusMap() instead of isInitialized().
     */
    boolean isInitialized();
}
