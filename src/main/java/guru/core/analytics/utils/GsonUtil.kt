/*
 * Holds one Gson instance for the whole process to share.
 */
package guru.core.analytics.utils

import com.google.gson.Gson

object GsonUtil {
    val gson: Gson = Gson()
}
