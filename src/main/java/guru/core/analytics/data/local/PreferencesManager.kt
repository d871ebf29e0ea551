/*
 * Exposes each stored value as a property delegated to a small reader/writer bound to one key of
 * the guru_analytics SharedPreferences file. Each read goes straight to SharedPreferences, and
 * writes use apply, so they return before reaching disk. getInstance gives one instance per
 * process.
 */
package guru.core.analytics.data.local

import android.content.Context
import android.content.SharedPreferences

/** The library's values kept in the app's SharedPreferences. */
class PreferencesManager private constructor(context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    var uploadEventBaseUrl: String? by StringPreference("upload_event_base_url")
    var eventCountAll: Int? by IntPreference("event_count_all")
    var eventCountUploaded: Int? by IntPreference("event_count_uploaded")
    var eventCountDeleted: Int? by IntPreference("event_count_deleted")
    var userId: String? by StringPreference("user_id")
    var firebaseId: String? by StringPreference("firebase_id")
    var adId: String? by StringPreference("ad_id")
    var adjustId: String? by StringPreference("adjust_id")
    var deviceId: String? by StringPreference("device_id")
    var hostAddressJson: String? by StringPreference("host_address_json")

    private inner class StringPreference(private val key: String) {
        // An absent key reads as null.
        operator fun getValue(thisRef: Any, property: Any): String? = preferences.getString(key, null)

        operator fun setValue(thisRef: Any, property: Any, value: String?) {
            // apply updates memory at once and disk later; putting null removes the key.
            preferences.edit().putString(key, value).apply()
        }
    }

    private inner class IntPreference(private val key: String) {
        /**
         * contains tells a stored 0 apart from an absent key, which reads as null.
         */
        operator fun getValue(thisRef: Any, property: Any): Int? =
            if (preferences.contains(key)) preferences.getInt(key, 0) else null

        operator fun setValue(thisRef: Any, property: Any, value: Int?) {
            // Null removes the key, so the next read gives null rather than 0.
            preferences.edit().apply { if (value == null) remove(key) else putInt(key, value) }.apply()
        }
    }

    companion object {
        private const val NAME = "guru_analytics"

        @Volatile
        private var instance: PreferencesManager? = null

        /**
         * Double-checked locking that keeps only the application context, so an Activity passed in
         * is not held.
         */
        fun getInstance(context: Context): PreferencesManager = instance ?: synchronized(this) {
            instance ?: PreferencesManager(context.applicationContext).also { instance = it }
        }
    }
}
