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

    /** The app's consent information; its state lives in the app's preferences. */
    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context.getApplicationContext());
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
