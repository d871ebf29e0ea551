// Stand-in for Google's User Messaging Platform (not served): consent is required only in the debug
// geography EEA, and the form, having no user to ask, records consent as obtained.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private static ConsentInformation consentInformation;

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation(context.getApplicationContext());
        }
        return consentInformation;
    }

    /** Shows the form when consent is required; the stand-in's form records consent as obtained. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        ConsentInformation information = getConsentInformation(activity);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (information.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                information.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
            }
            listener.onConsentFormDismissed(null);
        });
    }
}
