/*
 * Holds the context attached to every analytics event: user properties, an identifier map and
 * supplementary params, each kept in a BehaviorSubject. `initialize` runs its body only once. It
 * seeds `app_version`, fills `DeviceInfoStore`, reconciles ids with preferences and loads the
 * audit counters. `preferenceMgr` is assigned last, so id setters called before then change only
 * the in-memory map. `deriveEvent` merges all of this into an `Event`, serializes it with Gson and
 * wraps it in an `EventEntity` tagged with `SESSION`.
 */
package guru.core.analytics.data.store

import android.content.Context
import guru.core.analytics.data.db.model.Event
import guru.core.analytics.data.db.model.EventEntity
import guru.core.analytics.data.db.model.ParamValue
import guru.core.analytics.data.local.PreferencesManager
import guru.core.analytics.data.model.EventItem
import guru.core.analytics.data.model.GuruAnalyticsAudit
import guru.core.analytics.utils.AndroidUtils
import guru.core.analytics.utils.DateTimeUtils
import guru.core.analytics.utils.GsonUtil
import io.reactivex.subjects.BehaviorSubject
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

object EventInfoStore {
    /**
     * Created lazily once per process. The string tags each `EventEntity`, and its Int `hashCode`
     * becomes the `session_id` param.
     */
    @JvmStatic
    val SESSION: String by lazy { UUID.randomUUID().toString() }

    /**
     * Flipped on the first `initialize` call, and later calls skip the body.
     */
    val initialized = AtomicBoolean(false)

    /**
     * Null until `initialize` finishes. Until then the `?.` preference writes in the id setters
     * are skipped.
     */
    var preferenceMgr: PreferencesManager? = null

    private val propertiesSubject: BehaviorSubject<ConcurrentHashMap<String, String>> =
        BehaviorSubject.createDefault(ConcurrentHashMap<String, String>().apply { put("guru_anm", "default") })
    /**
     * The getter returns the live ConcurrentHashMap, so `setUserProperty` and
     * `removeUserProperties` change it in place without a new `onNext` emission.
     */
    var properties: ConcurrentHashMap<String, String>
        get() = propertiesSubject.value ?: ConcurrentHashMap()
        set(value) {
            propertiesSubject.onNext(value)
        }

    /**
     * `session_id` holds the Int hash of `SESSION`, not the UUID text. `setScreen` swaps only
     * `screen_name` in this map.
     */
    private val supplementEventParamsSubject: BehaviorSubject<Map<String, Any>> = BehaviorSubject.createDefault(hashMapOf("screen_name" to "main", "session_id" to SESSION.hashCode()))
    private val supplementEventParams: Map<String, Any>
        get() = supplementEventParamsSubject.value ?: hashMapOf("screen_name" to "main", "session_id" to SESSION.hashCode())

    /**
     * Never mutated in place: each change builds a new map with `+` and emits it through `setIds`.
     */
    private val idsSubject: BehaviorSubject<Map<String, String>> = BehaviorSubject.createDefault(HashMap<String, String>())
    private val ids: Map<String, String>
        get() = idsSubject.value ?: HashMap<String, String>()

    fun initialize(ctx: Context) {
        // `compareAndSet` lets only the first caller, on any thread, run the setup.
        if (initialized.compareAndSet(false, true)) {
            setUserProperty(
                "app_version",
                AndroidUtils.getAppVersion(ctx),
            )

            DeviceInfoStore.setDeviceInfo(ctx)

            val mPrefs = PreferencesManager.getInstance(ctx)
            // Runs before `preferenceMgr` is set, so ids set in memory earlier are written to
            // preferences here instead.
            restoreIds(mPrefs)

            GuruAnalyticsAudit.apply {
                // Any null counter loads as 0.
                total = mPrefs.eventCountAll ?: 0
                uploaded = mPrefs.eventCountUploaded ?: 0
                deleted = mPrefs.eventCountDeleted ?: 0
            }

            preferenceMgr = mPrefs
        }
    }

    /**
     * set ad id
     * @param adId
     */
    fun setAdId(adId: String) {
        // Empty ids are ignored. The map is re-emitted on every call, but preferences are written
        // only when the value changed. For example, calling this with "x" while `adId` is already
        // "x" writes nothing. The setters below follow the same pattern.
        if (adId.isNotEmpty()) {
            val existingAdId = ids["adId"] ?: ""
            this.setIds("adId", adId)
            if (existingAdId != adId) {
                preferenceMgr?.adId = adId
            }
        }
    }

    /**
     * set adjust id
     * @param adjustId String
     */
    fun setAdjustId(adjustId: String) {
        if (adjustId.isNotEmpty()) {
            val existingAdjustId = ids["adjustId"] ?: ""
            this.setIds("adjustId", adjustId)
            if (existingAdjustId != adjustId) {
                preferenceMgr?.adjustId = adjustId
            }
        }
    }

    /**
     * set device id
     * @param deviceId String
     */
    fun setDeviceId(deviceId: String) {
        if (deviceId.isNotEmpty()) {
            val existingDeviceId = ids["deviceId"] ?: ""
            this.setIds("deviceId", deviceId)
            if (existingDeviceId != deviceId) {
                preferenceMgr?.deviceId = deviceId
            }
        }
    }

    /**
     * set firebase id
     * @param firebaseId String
     */
    fun setFirebaseId(firebaseId: String) {
        if (firebaseId.isNotEmpty()) {
            val existingFirebaseId = ids["firebaseId"] ?: ""
            this.setIds("firebaseId", firebaseId)
            if (existingFirebaseId != firebaseId) {
                preferenceMgr?.firebaseId = firebaseId
            }
        }
    }

    /**
     * set current screen
     * @param screen String
     */
    fun setScreen(screen: String) {
        // `+` copies the map, replacing `screen_name` and keeping `session_id`.
        setSupplementEventParams(supplementEventParams + ("screen_name" to screen))
    }

    /**
     * set user id
     * @param uid String
     */
    fun setUid(uid: String) {
        if (uid.isNotEmpty()) {
            val existingUid = ids["uid"] ?: ""
            this.setIds("uid", uid)
            if (existingUid != uid) {
                preferenceMgr?.userId = uid
            }
        }
    }

    /**
     * set user property
     * @param name String
     * @param value String?
     */
    fun setUserProperty(
        name: String,
        value: String?,
    ) {
        // Null becomes "" because ConcurrentHashMap rejects null values.
        properties[name] = value ?: ""
    }

    fun removeUserProperties(keys: Set<String>) {
        if (keys.isEmpty()) return
        keys.forEach { key ->
            properties.remove(key)
        }
    }

    /**
     * derive event entity from event item
     * @param event EventItem
     * @param priority Int default 10
     * @param uploading Boolean default false
     * @param elapsed Long default 0
     * @return EventEntity
     */
    fun deriveEvent(
        event: EventItem,
        priority: Int = 10,
        uploading: Boolean = false,
        elapsed: Long = 0L,
    ): EventEntity {
        val params = mutableMapOf<String, ParamValue>()

        // Later writes win. Keys in `event.params` can overwrite `item_category`, `item_name` or
        // `value`. Supplement params are applied last, so they override any `screen_name` or
        // `session_id` the event supplies.
        if (!event.itemCategory.isNullOrBlank()) {
            params["item_category"] = ParamValue(stringValue = event.itemCategory)
        }
        if (!event.itemName.isNullOrBlank()) {
            params["item_name"] = ParamValue(stringValue = event.itemName)
        }
        if (event.value != null) {
            params["value"] = createParamValue(event.value)
        }
        // Add all params
        event.params?.forEach { (key, value) ->
            params[key] = createParamValue(value)
        }

        supplementEventParams.forEach {(key, value) ->
            params[key] = createParamValue(value)
        }

        val eventId = UUID.randomUUID().toString()
        // `elapsed` moves the timestamp back. For example, `eventAt()` of 10000 with `elapsed`
        // 1500 gives 8500.
        val eventTime = DateTimeUtils.eventAt() - elapsed

        // `ids` and `properties` are shared live objects, so the JSON built right after captures
        // their state at that instant.
        val derivedEvent =
            Event(
                timestamp = eventTime,
                event = event.eventName,
                ids = ids,
                params = params,
                properties = properties,
                eventId = eventId,
            )

        val json = GsonUtil.gson.toJson(derivedEvent)
        // `uploading` is stored as 1 or 0. The same `eventTime` and `eventName` appear both in the
        // JSON and as separate columns.
        return EventEntity(
            eventId,
            SESSION,
            json,
            "",
            priority,
            if (uploading) 1 else 0,
            eventTime,
            event.eventName,
            10,
        )
    }

    /**
     * Int widens to Long and Float to Double. Every other type is stored as `toString()`, so
     * `true` becomes "true".
     */
    private fun createParamValue(value: Any): ParamValue {
        return when (value) {
            is Int -> ParamValue(intValue = value.toLong())
            is Long -> ParamValue(intValue = value)
            is Double -> ParamValue(floatValue = value)
            is Float -> ParamValue(floatValue = value.toDouble())
            else -> ParamValue(stringValue = value.toString())
        }
    }

    /**
     * Copy-on-write: emits a new map with one key added or replaced.
     */
    private fun setIds(k: String, v: String) {
        this.setIds(ids + (k to v))
    }

    private fun setIds(v: Map<String, String>) {
        idsSubject.onNext(v)
    }

    private fun setSupplementEventParams(v: Map<String, Any>) {
        supplementEventParamsSubject.onNext(v)
    }

    internal fun getId(idName: String): String? {
        return ids[idName]
    }

    /**
     * Reconciles each persisted id with the in-memory map. If the preference is non-empty and
     * memory holds a different value, memory wins and is written back. For example, a stored uid
     * "a" with "b" in memory becomes "b" and is logged as "a=>b". Otherwise the preference is
     * loaded into memory. If the preference is empty, any in-memory value is persisted.
     */
    private fun restoreIds(pm: PreferencesManager) {
        var restoreInfo = "restoreIds: "

        // A read that throws is treated as "" rather than aborting `initialize`.
        val firebaseId = kotlin.runCatching {
            pm.firebaseId ?: ""
        }.getOrDefault("")

        val uid = kotlin.runCatching {
            pm.userId ?: ""
        }.getOrDefault("")

        val adId = kotlin.runCatching {
            pm.adId ?: ""
        }.getOrDefault("")

        val adjustId = kotlin.runCatching {
            pm.adjustId ?: ""
        }.getOrDefault("")

        val deviceId = kotlin.runCatching {
            pm.deviceId ?: ""
        }.getOrDefault("")

        if (firebaseId.isNotEmpty()) {
            val firebaseIdStored = getId("firebaseId")
            if (firebaseIdStored != null && firebaseIdStored != firebaseId) {
                pm.firebaseId = firebaseIdStored
                restoreInfo += " [firebaseId]:$firebaseId=>$firebaseIdStored "
            } else {
                setIds("firebaseId", firebaseId)
                restoreInfo += " [firebaseId]:$firebaseId "
            }
        } else {
            val firebaseIdStored = getId("firebaseId")
            if (firebaseIdStored != null) {
                pm.firebaseId = firebaseIdStored
            }
        }

        // Same rule as for `firebaseId`, applied to the uid kept under `userId`.
        if (uid.isNotEmpty()) {
            val uidStored = getId("uid")
            if (uidStored != null && uidStored != uid) {
                pm.userId = uidStored
                restoreInfo += " [uid]:$uid=>$uidStored "
            } else {
                setIds("uid", uid)
                restoreInfo += " [uid]:$uid "
            }
        } else {
            val uidStored = getId("uid")
            if (uidStored != null) {
                pm.userId = uidStored
            }
        }

        // Same reconciliation for `adjustId`.
        if (adjustId.isNotEmpty()) {
            val adjustStored = getId("adjustId")
            if (adjustStored != null && adjustStored != adjustId) {
                pm.adjustId = adjustStored
                restoreInfo += " [adjustId]:$adjustId=>$adjustStored ";
            } else {
                setIds("adjustId", adjustId)
                restoreInfo += " [adjustId]:$adjustId "
            }
        } else {
            val adjustStored = getId("adjustId")
            if (adjustStored != null) {
                pm.adjustId = adjustStored
            }
        }

        // Same reconciliation for `deviceId`.
        if (deviceId.isNotEmpty()) {
            val deviceStored = getId("deviceId")
            if (deviceStored != null && deviceStored != deviceId) {
                pm.deviceId = deviceStored
                restoreInfo += " [deviceId]:$deviceId=>$deviceStored ";
            } else {
                setIds("deviceId", deviceId)
                restoreInfo += " [deviceId]:$deviceId ";
            }
        } else {
            val deviceStored = getId("deviceId")
            if (deviceStored != null) {
                pm.deviceId = deviceStored
            }
        }

        // Same reconciliation for `adId`, the last id handled.
        if (adId.isNotEmpty()) {
            val adStored = getId("adId")
            if (adStored != null && adStored != adId) {
                pm.adId = adStored
                restoreInfo += " [adId]:$adId=>$adStored ";
            } else {
                setIds("adId", adId)
                restoreInfo += " [adId]:$adId ";
            }
        } else {
            val adStored = getId("adId")
            if (adStored != null) {
                pm.adId = adStored
            }
        }

        // The summary lists only ids whose preference was non-empty. The second log shows the
        // resulting full map.
        Timber.tag("EventInfoStore").i(restoreInfo)
        Timber.tag("EventInfoStore").i(ids.toString())
    }
}
