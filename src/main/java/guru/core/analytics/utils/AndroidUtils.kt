/*
 * Reads app and device facts from the context and the platform.
 */
package guru.core.analytics.utils

import android.content.Context
import java.util.TimeZone

object AndroidUtils {
    /**
     * Gives an empty string when the package lookup fails or versionName is null.
     */
    fun getAppVersion(context: Context): String = runCatching {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }.getOrNull() ?: ""

    /** The time zone's offset from UTC now, in milliseconds. */
    fun getZoneOffset(): Int = TimeZone.getDefault().getOffset(System.currentTimeMillis())

    /**
     * A smallest width of 600dp or more counts as a tablet; for example, 411 gives phone.
     */
    fun getDeviceType(context: Context): String =
        if (context.resources.configuration.smallestScreenWidthDp >= 600) "tablet" else "phone"

    /**
     * Null when displayMetrics is null.
     */
    fun getWindowHeight(context: Context): Int? = context.resources.displayMetrics?.heightPixels

    fun getWindowWidth(context: Context): Int? = context.resources.displayMetrics?.widthPixels
}
