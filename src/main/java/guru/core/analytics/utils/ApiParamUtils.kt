/*
 * Builds the JSON upload body from stored event rows and the current device info.
 */
package guru.core.analytics.utils

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import guru.core.analytics.data.db.model.EventEntity
import guru.core.analytics.data.store.DeviceInfoStore

object ApiParamUtils {
    /** The upload body: {"deviceInfo": {...}, "events": [event, ...]}. */
    fun generateApiParam(entities: List<EventEntity>): String {
        val events = JsonArray()
        // Each stored json is parsed back into a tree so it sits in the array as an object rather
        // than a quoted string; malformed json throws.
        entities.forEach { events.add(JsonParser.parseString(it.json)) }
        val body = JsonObject()
        body.add("deviceInfo", GsonUtil.gson.toJsonTree(DeviceInfoStore.deviceInfo))
        body.add("events", events)
        return GsonUtil.gson.toJson(body)
    }
}
