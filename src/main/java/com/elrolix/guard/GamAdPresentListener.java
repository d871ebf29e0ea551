/*
 * Listener interface joining GamAdLoadListener with InternalGAMAdPresentListener, redeclaring the
 * load-success and load-failure callbacks with non-null arguments.
 */
package com.elrolix.guard;

import androidx.annotation.NonNull;

import io.bidmachine.ads.networks.gam.InternalGAMAd;
import io.bidmachine.ads.networks.gam.InternalGAMAdPresentListener;
import io.bidmachine.utils.BMError;

public interface GamAdPresentListener extends GamAdLoadListener, InternalGAMAdPresentListener {

    @Override
    void onAdLoaded(@NonNull InternalGAMAd ad);

    @Override
    void onAdLoadFailed(@NonNull BMError error);
}
