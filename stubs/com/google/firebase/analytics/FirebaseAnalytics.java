// Stand-in for Firebase Analytics (not served): it keeps the consents it is given and an app
// instance id, made once, in the app's preferences. Nothing is sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.UUID;

public final class FirebaseAnalytics {
    public enum ConsentType {
        AD_STORAGE,
        ANALYTICS_STORAGE,
        AD_USER_DATA,
        AD_PERSONALIZATION
    }

    public enum ConsentStatus {
        GRANTED,
        DENIED
    }

    private static final String PREFERENCES = "firebase_analytics";
    private static final String APP_INSTANCE_ID = "app_instance_id";

    private final SharedPreferences preferences;

    private FirebaseAnalytics(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics(context);
    }

    /** Kept as "consent_<type>" = "<status>". */
    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<ConsentType, ConsentStatus> entry : consentSettings.entrySet()) {
            editor.putString("consent_" + entry.getKey().name(), entry.getValue().name());
        }
        editor.apply();
    }

    /**
     * Here an id always comes back, whatever consent is stored. Firebase's own call gives null
     * once ANALYTICS_STORAGE is set to DENIED.
     */
    public Task<String> getAppInstanceId() {
        synchronized (FirebaseAnalytics.class) {
            String id = preferences.getString(APP_INSTANCE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                preferences.edit().putString(APP_INSTANCE_ID, id).commit();
            }
            return Tasks.forResult(id);
        }
    }
}
