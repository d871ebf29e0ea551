/*
 * Bridges a Flutter method channel to the GuruAnalytics SDK and to Firebase Analytics on Android.
 * Attaching to the engine stores the application context and registers this object as the
 * channel's call handler. Each incoming call is routed by method name to a private handler, which
 * reads typed arguments, fills in defaults for missing ones, calls the SDK and answers through the
 * Result. Most handlers reply at once, but the app instance id lookup finishes asynchronously and
 * caches its value in a field. SDK status callbacks travel the other way: they are posted to the
 * main thread and invoked back on Dart over the same channel.
 */
package guru.core.flutter.analytics.guru_analytics_flutter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus
import guru.core.analytics.GuruAnalytics
import guru.core.analytics.data.api.dns.DnsMode
import guru.core.analytics.data.model.AnalyticsOptions
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.util.HashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** GuruAnalyticsPlugin */
class GuruAnalyticsFlutterPlugin : FlutterPlugin, MethodCallHandler {
    private val executor: Executor = Executors.newFixedThreadPool(1)
    /**
     * Posts channel replies and outgoing invocations onto the Android main thread, so callers on
     * other threads never touch the channel directly.
     */
    private val handler = Handler(Looper.getMainLooper()) // default main looper
    /**
     * Cached Firebase app instance id. A blank value means nothing has been cached yet, so
     * Firebase is queried again on the next request.
     */
    private var appInstanceId = ""
    private lateinit var channel: MethodChannel

    /**
     * Set when the plugin attaches, before the handler is registered, so every handler that reads
     * it sees a value.
     */
    private lateinit var appContext: Context
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        appContext = flutterPluginBinding.applicationContext
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter.guru.guru_analytics_flutter")
        channel.setMethodCallHandler(this)
    }

    /**
     * Every branch answers the Result once. Unknown method names get notImplemented, which Dart
     * receives as a MissingPluginException.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        Log.d("GuruAnalytics", "onMethodCall ${call.method}")
        when (call.method) {
            "initialize" -> {
                callInitialize(call, result)
            }

            "getAppInstanceId" -> {
                callGetAppInstanceId(result)
            }

            "setUid" -> {
                callSetUid(call, result)
            }

            "setDeviceId" -> {
                callSetDeviceId(call, result)
            }

            "setFirebaseId" -> {
                callSetFirebaseId(call, result)
            }

            "setAdjustId" -> {
                callSetAdjustId(call, result)
            }

            "setConsents" -> {
                callSetConsents(call, result)
            }

            "setAdId" -> {
                callSetAdId(call, result)
            }

            "setEnableUpload" -> {
                callSetEnableUpload(call, result)
            }

            "setScreen" -> {
                callSetScreen(call, result)
            }

            "zipLogs" -> {
                callZipLogs(call, result)
            }

            "logEvent" -> {
                callLogEvent(call, result)
            }

            "setUserProperty" -> {
                callSetUserProperty(call, result)
            }

            "getAuditSnapshot" -> {
                callGetAuditSnapshot(call, result)
            }

            "getStatistic" -> {
                callGetStatistic(call, result)
            }

            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * initialize
     */
    private fun callInitialize(
        call: MethodCall,
        result: Result,
    ) {
        // These numeric options stay nullable, so the builder receives null when Dart omits them.
        val batchLimit = call.argument<Int>("batchLimit")
        val uploadPeriodInSeconds = call.argument<Int>("uploadPeriodInSeconds")
        val delayedInSeconds = call.argument<Int>("delayedInSeconds")
        val eventExpiredInDays = call.argument<Int>("eventExpiredInDays")

        val debug = call.argument<Boolean>("debug") ?: false
        val xAppId = call.argument<String>("xAppId") ?: ""
        val xDeviceInfo = call.argument<String>("xDeviceInfo") ?: ""
        val baseUrl = call.argument<String>("baseUrl")
        val enabledCronet = call.argument<Boolean>("enabledCronet") ?: false
        val uploadIpAddress = call.argument<List<String>>("uploadIpAddress") ?: emptyList()
        // The mode is passed through as a raw Int. When the argument is absent, it falls back to
        // DnsMode.CUSTOM.
        val dnsMode = call.argument<Int>("dnsMode") ?: DnsMode.CUSTOM

        val lib = call.argument<String>("guruSdkVersion") ?: ""

        Log.w(
            "GuruAnalyticsPlugin",
            "callInitialize: $lib $batchLimit $uploadPeriodInSeconds $delayedInSeconds $eventExpiredInDays $debug $xAppId $xDeviceInfo $baseUrl" +
                " $enabledCronet $uploadIpAddress",
        )

        // A single debug flag drives both debug mode and persistent logging. Periodic work is
        // always enabled, and SDK status callbacks are routed to onAnalyticsCallback. The upload
        // period and delay are widened from Int to Long for their setters.
        GuruAnalytics
            .Builder(appContext, lib)
            .setBatchLimit(batchLimit)
            .setUploadPeriodInSeconds(uploadPeriodInSeconds?.toLong())
            .setStartUploadDelayInSecond(delayedInSeconds?.toLong())
            .setEventExpiredInDays(eventExpiredInDays)
            .setXAppId(xAppId)
            .setXDeviceInfo(xDeviceInfo)
            .isDebug(debug)
            .isPersistableLog(debug) // same as is debug
            .isInitPeriodicWork(true)
            .setEventHandlerCallback(::onAnalyticsCallback)
            .setUploadEventBaseUrl(baseUrl)
            .isEnableCronet(enabledCronet)
            .setUploadIpAddress(uploadIpAddress)
            .setDnsMode(dnsMode)
            .build()

        // Success is reported only after build returns. An exception thrown by build escapes
        // onMethodCall, and then no reply is sent.
        result.success(true)
    }

    /**
     * Audit snapshot.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun callGetAuditSnapshot(
        call: MethodCall,
        result: Result,
    ) {
        // The snapshot is handed to the channel codec exactly as the SDK returns it.
        result.success(GuruAnalytics.INSTANCE.snapshotAnalyticsAudit())
    }

    /**
     * Statistic.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun callGetStatistic(
        call: MethodCall,
        result: Result,
    ) {
        val statistic = GuruAnalytics.INSTANCE.getEventsStatics()
        // Counts are renamed for Dart. For example, 120 logged events with 100 uploaded are sent
        // as {"logged":120,"uploaded":100}.
        result.success(
            mapOf(
                "logged" to statistic.eventCountAll,
                "uploaded" to statistic.eventCountUploaded,
            ),
        )
    }

    /**
     * logEvent
     */
    private fun callLogEvent(
        call: MethodCall,
        result: Result,
    ) {
        val eventName = call.argument<String>("eventName")
        // Only a missing name is rejected. An empty string passes through to the SDK.
        if (eventName == null) {
            result.error(
                "PROPERTY_ERROR",
                "eventName is Empty",
                "eventName is Empty",
            )
            return
        }
        val parameters = call.argument<Map<String, Any>>("parameters") ?: emptyMap()
        // For example, {"level":3,"ok":true,"tags":["a"]} becomes {"level":3}. Booleans, lists,
        // nested maps and nulls are dropped. With the standard codec, Dart ints arrive as Int when
        // they fit 32 bits and as Long otherwise, so both types are kept.
        val filteredMap: MutableMap<String, Any> = HashMap()
        // Only String, Long, Int, Double and Float values are forwarded
        parameters.entries.forEach { entry ->
            val value = entry.value
            if (value is String || value is Long || value is Int || value is Double || value is Float) {
                filteredMap[entry.key] = value
            }
        }

        // Events sent without a priority use 10.
        val priority = call.argument<Int>("priority") ?: 10

        val options = AnalyticsOptions(priority)
        // The filtered map is passed to the SDK, not the raw parameters.
        GuruAnalytics.INSTANCE.logEvent(eventName, parameters = filteredMap, options = options)

        result.success(true)
    }

    /**
     * Set Properties
     */
    private fun callSetUserProperty(
        call: MethodCall,
        result: Result,
    ) {
        val name = call.argument<String>("name")
        val value = call.argument<String>("value")
        // Unlike logEvent, this also rejects blank strings. For example, a value of "  " yields
        // PROPERTY_ERROR and the property is not set.
        if (name.isNullOrBlank() || value.isNullOrBlank()) {
            result.error(
                "PROPERTY_ERROR",
                "Property Name or Value is NullOrBlank",
                "Property Name or Value is NullOrBlank",
            )
        } else {
            GuruAnalytics.INSTANCE.setUserProperty(name, value)
            result.success(true)
        }
    }

    /**
     * zipLogs
     */
    @Suppress("UNUSED_PARAMETER")
    private fun callZipLogs(
        call: MethodCall,
        result: Result,
    ) {
        val zipFile = GuruAnalytics.INSTANCE.zipLogs(appContext)
        // A null archive is reported as an empty path string, so Dart reads "" as no archive.
        val path = zipFile?.absolutePath
        result.success(path ?: "")
    }

    /**
     * setScreen
     */
    private fun callSetScreen(
        call: MethodCall,
        result: Result,
    ) {
        val screen = call.argument<String>("screen")
        // This setter, like the other id setters, replaces a missing argument with an empty string
        // instead of rejecting it, and always replies true.
        GuruAnalytics.INSTANCE.setScreen(screen ?: "")
        result.success(true)
    }

    /**
     * setFirebaseId
     */
    private fun callSetFirebaseId(
        call: MethodCall,
        result: Result,
    ) {
        val firebaseId = call.argument<String>("firebaseId")
        GuruAnalytics.INSTANCE.setFirebaseId(firebaseId ?: "")
        result.success(true)
    }

    /**
     * setAdjustId.
     */
    private fun callSetAdjustId(
        call: MethodCall,
        result: Result,
    ) {
        val adjustId = call.argument<String>("adjustId")
        GuruAnalytics.INSTANCE.setAdjustId(adjustId ?: "")
        result.success(true)
    }

    /**
     * setUid
     */
    private fun callSetUid(
        call: MethodCall,
        result: Result,
    ) {
        val userId = call.argument<String>("userId")
        GuruAnalytics.INSTANCE.setUid(userId ?: "")
        result.success(true)
    }

    /**
     * setDeviceId
     */
    private fun callSetDeviceId(
        call: MethodCall,
        result: Result,
    ) {
        val deviceId = call.argument<String>("deviceId")
        GuruAnalytics.INSTANCE.setDeviceId(deviceId ?: "")
        result.success(true)
    }

    /** setConsents **/
    private fun callSetConsents(
        call: MethodCall,
        result: Result,
    ) {
        // Only an explicit true grants consent. A missing or false entry maps to DENIED, so an
        // empty argument map denies all four types.
        val adStorage: ConsentStatus = getConsentStatus(call, "ad_storage")
        val analyticsStorage: ConsentStatus = getConsentStatus(call, "analytics_storage")
        val adPersonalization: ConsentStatus = getConsentStatus(call, "ad_personalization")
        val adUserData: ConsentStatus = getConsentStatus(call, "ad_user_data")

        // Consent goes straight to Firebase Analytics. GuruAnalytics is not involved here.
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(appContext)
        mFirebaseAnalytics.setConsent(
            mapOf(
                FirebaseAnalytics.ConsentType.AD_STORAGE to adStorage,
                FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE to analyticsStorage,
                FirebaseAnalytics.ConsentType.AD_PERSONALIZATION to adPersonalization,
                FirebaseAnalytics.ConsentType.AD_USER_DATA to adUserData,
            ),
        )
        Log.d("GuruAnalytics", "callSetConsents  $adStorage $analyticsStorage $adPersonalization $adUserData")
        result.success(true)
    }

    private fun getConsentStatus(
        call: MethodCall,
        consentField: String,
    ): ConsentStatus {
        // A null argument is treated the same as false.
        val consent = call.argument<Boolean>(consentField) ?: false
        return if (consent) ConsentStatus.GRANTED else ConsentStatus.DENIED
    }

    /**
     * setAdId
     */
    private fun callSetAdId(
        call: MethodCall,
        result: Result,
    ) {
        val adId = call.argument<String>("adId")
        GuruAnalytics.INSTANCE.setAdId(adId ?: "")
        result.success(true)
    }

    /**
     * getAppInstanceId
     */
    private fun callGetAppInstanceId(result: Result) {
        // The cached value is read once into a local, so the posted reply uses the value checked
        // here.
        val currentAppInstanceId = appInstanceId
        if (currentAppInstanceId.isNotBlank()) {
            handler.post {
                result.success(currentAppInstanceId)
            }
        } else {
            // The reply is deferred until the Firebase task completes. On success the value is
            // cached, so later calls answer from the field without calling Firebase.
            FirebaseAnalytics
                .getInstance(appContext)
                .appInstanceId
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // A null result is stored as "". The cache then stays blank, and the next
                        // call fetches again.
                        appInstanceId = task.result ?: ""
                        handler.post {
                            result.success(appInstanceId)
                        }
                    } else {
                        // The exception text goes into both the message and the details, so Dart
                        // sees the cause either way.
                        handler.post {
                            result.error(
                                "GET_INSTANCE_ID_FAILED",
                                "getAppInstanceId failed!" + "[${task.exception?.toString()}]",
                                "getAppInstanceId failed!" + "[${task.exception?.toString()}]",
                            )
                        }
                    }
                }
        }
    }

    /**
     * setEnableUpload
     */
    private fun callSetEnableUpload(
        call: MethodCall,
        result: Result,
    ) {
        // Uploading stays enabled when the flag is omitted.
        val enabledUpload = call.argument<Boolean>("enabledUpload") ?: true // default is true
        GuruAnalytics.INSTANCE.setEnableUpload(enabledUpload)
        result.success(true)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Stops dispatching Dart calls to this object. The channel field itself is left as it is.
        channel.setMethodCallHandler(null)
    }

    /**
     * Invoked by the SDK with a status code and optional error text. The work is reposted to the
     * main looper before invoking Dart, and the result is sent as a map with the keys code and
     * errorInfo.
     */
    private fun onAnalyticsCallback(
        code: Int,
        errorInfo: String?,
    ) {
        handler.post {
            channel.invokeMethod(
                "onAnalyticsCallback",
                mapOf(
                    "code" to code,
                    "errorInfo" to errorInfo,
                ),
            )
        }
    }
}
