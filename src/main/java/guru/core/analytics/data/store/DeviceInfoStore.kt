/*
 * Gathers app, locale, screen and hardware details into one map, publishes it through a
 * BehaviorSubject so `deviceInfo` always returns the latest snapshot, then passes the same map to
 * `EventHandler` with `INIT_DEVICE_INFO` and logs it. `GURU_SDK_VERSION` must be assigned before
 * `setDeviceInfo` runs, because its current value is copied into the map at that moment.
 */
package guru.core.analytics.data.store

import android.content.Context
import android.os.Build
import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler
import guru.core.analytics.utils.AndroidUtils
import io.reactivex.subjects.BehaviorSubject
import java.util.HashMap
import java.util.Locale
import timber.log.Timber

object DeviceInfoStore {
    private val deviceInfoSubject: BehaviorSubject<Map<String, Any?>> = BehaviorSubject.createDefault(HashMap())

    /**
     * The getter falls back to an empty map if the subject holds nothing. The setter replaces the
     * whole snapshot rather than merging into it.
     */
    var deviceInfo: Map<String, Any?>
        get() = deviceInfoSubject.value ?: HashMap<String, Any?>()
        set(value) {
            deviceInfoSubject.onNext(value)
        }

    var GURU_SDK_VERSION = ""

    fun setDeviceInfo(context: Context) {
        val info = HashMap<String, Any?>()
        info["appId"] = context.packageName
        info["platform"] = "ANDROID"
        info["country"] = Locale.getDefault().country.uppercase()
        info["version"] = AndroidUtils.getAppVersion(context)
        info["tzOffset"] = AndroidUtils.getZoneOffset()
        info["deviceType"] = AndroidUtils.getDeviceType(context)
        info["brand"] = Build.BRAND
        info["model"] = Build.MODEL
        // A null window height or width from `AndroidUtils` is stored as 0.
        info["screenH"] = AndroidUtils.getWindowHeight(context) ?: 0
        info["screenW"] = AndroidUtils.getWindowWidth(context) ?: 0
        info["osVersion"] = Build.VERSION.RELEASE
        info["language"] = Locale.getDefault().language

        info["guruAnalyticsVersion"] = "v1.1.2"
        info["guruAnalyticsBuildId"] = "20240918-191012"
        info["gurusdkVersion"] = GURU_SDK_VERSION

        // The map is published before the notification, so anything reading `deviceInfo` from here
        // on sees the new values.
        deviceInfo = info
        // device info initialized
        EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.INIT_DEVICE_INFO, info)
        Timber.tag("DeviceInfoStore").i("DeviceInfo: $info")
    }
}
