/*
 * Shared helpers that hold the current Activity, build string-keyed argument maps and turn
 * AppLovin MAX ads into reporting data. appVersion and toAdPayload both read the stored Activity,
 * so attach should run before either is first used. toAdInfo returns a flat map with "unknown" in
 * place of missing fields. toAdPayload returns a JSON string, or an empty string on null input or
 * any error.
 */
package flutter.guru.guru_applovin_flutter

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.sdk.AppLovinSdk
import flutter.guru.guru_applovin_flutter.log.Logger
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject

object AdHelp {
    private val activityRef = AtomicReference<Activity?>(null)

    val activity: Activity? get() = activityRef.get()

    /**
     * Evaluated once, on first access; if no Activity is attached then, the empty string stays
     * cached for the rest of the process.
     */
    val appVersion: String by lazy {
        activity?.let { it.packageManager.getPackageInfo(it.packageName, 0).versionName }.orEmpty()
    }

    // args alternate between key and value
    fun argumentsMap(vararg args: Any): Map<String, Any>? {
        // Needs an even number of args; with an odd count the last key reads past the end of the
        // array and throws.
        return HashMap<String, Any>().apply {
            (args.indices step 2).forEach {
                put(args[it].toString(), args[it + 1])
            }
        }
    }

    fun argumentsMap(id: Int, vararg args: Any): Map<String, Any>? {
        return HashMap<String, Any>().apply {
            // "id" is put first, so an "id" pair inside args replaces the passed id.
            put("id", id)
            (args.indices step 2).forEach {
                put(args[it].toString(), args[it + 1])
            }
        }
    }

    fun argumentsMapEx(id: Int, parameters: Map<String, Any?>): Map<String, Any?>? {
        return HashMap<String, Any?>().apply {
            put("id", id)
            // putAll runs after "id", so a parameters entry named "id" overrides the passed id;
            // null values are kept.
            putAll(parameters)
        }
    }

    fun attach(activity: Activity) {
        activityRef.set(activity)
    }

    fun detach() {
        // Clearing the Activity does not reset appVersion once it has been computed.
        activityRef.set(null)
    }

    private var uid2TokenValue: String? = null

    val uid2Token: String? get() = uid2TokenValue
    fun setUid2Token(token: String?): Boolean {
        // Null or empty tokens are ignored, leave any earlier token in place and return false.
        if (!token.isNullOrEmpty()) {
            uid2TokenValue = token
            return true
        }
        return false
    }

    fun toAdInfo(ad: MaxAd): Map<String, Any> = mapOf(
        "ad_platform" to "MAX",
        "ad_revenue" to ad.revenue,
        "ad_format" to (ad.format?.label ?: "unknown"),
        "ad_source" to (ad.networkName ?: "unknown"),
        "ad_unit_name" to (ad.adUnitId ?: "unknown"),
        "ad_creative_id" to (ad.creativeId ?: "unknown"),
        "ad_placement" to (ad.placement ?: "unknown"),
        "ad_network_name" to (ad.networkName ?: "unknown"),
        "ad_network_placement" to (ad.networkPlacement ?: "unknown"),
        "review_creative_id" to (ad.adReviewCreativeId ?: "unknown")
    )

    fun toAdPayload(ad: MaxAd?): String {
        if (ad == null) return ""
        return try {
            // Any exception from the SDK lookup or the map building is caught below and gives an
            // empty string.
            val sdk = AppLovinSdk.getInstance(activity)
            val conf = sdk.configuration
            val data = mapOf(
                "ad_platform" to "MAX",
                "id" to (ad.creativeId ?: "unknown"),
                "adunit_id" to ad.adUnitId,
                "placement" to ad.placement,
                "adunit_format" to (ad.format?.label ?: "unknown"),
                "adgroup_id" to "",
                "adgroup_name" to "",
                "adgroup_type" to "",
                "currency" to "USD",
                "country" to conf.countryCode,
                "app_version" to appVersion,
                "publisher_revenue" to ad.revenue,
                "review_creative_id" to (ad.adReviewCreativeId ?: "unknown"),
                "network_name" to (ad.networkName ?: "unknown"),
                "network_placement_id" to ad.networkPlacement,
                "precision" to "publisher_defined"
            )
            JSONObject(data).toString()
        } catch (e: Throwable) {
            Logger.w("AdHelp", "toAdPayload[[${ad.adUnitId}]] error: ${e.message}")
            ""
        }
    }
}
