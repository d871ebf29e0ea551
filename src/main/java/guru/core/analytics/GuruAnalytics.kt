/*
 * Defines the analytics client API: startup settings, user and device identifiers, event logging,
 * upload control, statistics and log export. Only one instance is shared through INSTANCE, which
 * GuruAnalyticsImplFactory creates the first time it is used. Builder stores settings in its own
 * AnalyticsInfo, and build() passes all of them to initialize on that shared instance. Every
 * Builder therefore configures the same object, not a new one.
 */
package guru.core.analytics

import android.content.Context
import guru.core.analytics.data.api.dns.DnsMode
import guru.core.analytics.data.db.model.EventStatistic
import guru.core.analytics.data.model.AnalyticsInfo
import guru.core.analytics.data.model.AnalyticsOptions
import java.io.File

abstract class GuruAnalytics {
    /**
     * Builder passes every argument explicitly, so the defaults declared here apply only to direct
     * callers; through Builder, the values come from AnalyticsInfo.
     */
    abstract fun initialize(
        context: Context,
        batchLimit: Int? = null,
        uploadPeriodInSeconds: Long? = null,
        startUploadDelayInSecond: Long? = 0,
        eventExpiredInDays: Int? = 7,
        debug: Boolean = false,
        persistableLog: Boolean = true,
        eventHandlerCallback: ((Int, String) -> (Unit))? = null,
        isInitPeriodicWork: Boolean = false,
        uploadEventBaseUrl: String? = null,
        fgEventPeriodInSeconds: Long? = null,
        xAppId: String? = null,
        xDeviceInfo: String? = null,
        mainProcess: String? = null,
        isEnableCronet: Boolean? = null,
        uploadIpAddress: List<String>? = null,
        @DnsMode dnsMode: Int? = null,
        guruSdkVersion: String = "",
    )

    abstract var isDebug: Boolean

    abstract fun setEnableUpload(enable: Boolean)

    /**
     * scene labels the upload request and is "unknown" when the caller gives none.
     */
    abstract fun forceUpload(scene: String = "unknown"): Boolean

    abstract fun setUserProperty(key: String, value: String)
    abstract fun setAdjustId(adjustId: String)

    /**
     * Gives the properties through a callback, whereas peakUserProperties below returns the map
     * directly.
     */
    abstract fun getUserProperties(callback: (Map<String, String>) -> Unit)

    abstract fun peakUserProperties(): Map<String, String>

    abstract fun removeUserProperty(key: String)

    abstract fun removeUserProperties(keys: Set<String>)

    abstract fun setUid(uid: String)

    abstract fun setAdId(adId: String)

    abstract fun setFirebaseId(firebaseId: String)

    abstract fun setDeviceId(deviceId: String)

    abstract fun setScreen(screenName: String)

    abstract fun setUploadEventBaseUrl(context: Context, updateEventBaseUrl: String)

    abstract fun snapshotAnalyticsAudit(): String

    abstract fun logEvent(
        eventName: String,
        itemCategory: String? = null,
        itemName: String? = null,
        value: Number? = null,
        parameters: Map<String, Any?>? = null,
        options: AnalyticsOptions = AnalyticsOptions(),
    )

    abstract fun clearStatistic(context: Context)

    /**
     * Returns a nullable File, so callers must handle the case where no archive is given.
     */
    abstract fun zipLogs(context: Context): File?
    abstract fun addEventHandler(listener: (eventId: Int, eventName: String) -> Unit)

    abstract fun removeEventHandler(listener: (eventId: Int, eventName: String) -> Unit)

    abstract fun getEventsStatics(): EventStatistic

    companion object {
        /**
         * GuruAnalyticsImplFactory is itself a () -> GuruAnalyticsImpl, so it works as the lazy
         * initializer. Kotlin's default synchronized lazy builds it only once, even when first
         * accessed from several threads.
         */
        val INSTANCE: GuruAnalytics by lazy(GuruAnalyticsImplFactory)
    }

    /**
     * guruSdkVersion is not stored in AnalyticsInfo and goes straight to initialize as the last
     * argument.
     */
    class Builder constructor(val context: Context, private val guruSdkVersion: String) {
        /**
         * Each Builder has its own settings, so settings on one Builder never affect another until
         * build runs.
         */
        private val analyticsInfo = AnalyticsInfo()

        /**
         * Returns the shared INSTANCE; calling build again, or from another Builder, calls
         * initialize again on that same object.
         */
        fun build(): GuruAnalytics =
            INSTANCE.apply {
                initialize(
                    context,
                    analyticsInfo.batchLimit,
                    analyticsInfo.uploadPeriodInSeconds,
                    analyticsInfo.startUploadDelayInSecond,
                    analyticsInfo.eventExpiredInDays,
                    analyticsInfo.debug,
                    analyticsInfo.persistableLog,
                    analyticsInfo.eventHandlerCallback,
                    analyticsInfo.isInitPeriodicWork,
                    analyticsInfo.uploadEventBaseUrl,
                    analyticsInfo.fgEventPeriodInSeconds,
                    analyticsInfo.xAppId,
                    analyticsInfo.xDeviceInfo,
                    analyticsInfo.mainProcess,
                    analyticsInfo.isEnableCronet,
                    analyticsInfo.uploadIpAddress,
                    analyticsInfo.dnsMode,
                    guruSdkVersion,
                )
            }


        /**
         * Each setter only records a value in analyticsInfo and returns this Builder, so calls can
         * be chained before build.
         */
        fun isDebug(debug: Boolean) = apply {
            analyticsInfo.debug = debug
        }

        fun isEnableCronet(isEnableCronet: Boolean) = apply {
            analyticsInfo.isEnableCronet = isEnableCronet
        }

        fun isInitPeriodicWork(isInit: Boolean) = apply {
            analyticsInfo.isInitPeriodicWork = isInit
        }

        fun isPersistableLog(persistableLog: Boolean) = apply {
            analyticsInfo.persistableLog = persistableLog
        }

        /**
         * Sự kiện lưu ở client chỉ được phép upload tối đa số lượng sự kiện trên một request
         */
        fun setBatchLimit(batchLimit: Int?) = apply {
            // A null here is passed to initialize unchanged.
            analyticsInfo.batchLimit = batchLimit
        }

        /**
         * The value is meant to be one that the DnsMode annotation allows; the setter itself does
         * not check it.
         */
        fun setDnsMode(@DnsMode dnsMode: Int) = apply {
            analyticsInfo.dnsMode = dnsMode
        }

        /**
         * Số ngày sẽ xoá sự kiện tồn tại trên device, nếu không gửi được lên.
         */
        fun setEventExpiredInDays(eventExpiredInDays: Int?) = apply {
            analyticsInfo.eventExpiredInDays = eventExpiredInDays
        }

        /**
         * The parameter is not nullable, but the stored field reaches initialize as the nullable
         * eventHandlerCallback argument.
         */
        fun setEventHandlerCallback(eventHandlerCallback: (Int, String) -> Unit) = apply {
            analyticsInfo.eventHandlerCallback = eventHandlerCallback
        }

        fun setFgEventPeriodInSeconds(fgEventPeriodInSeconds: Long?) = apply {
            analyticsInfo.fgEventPeriodInSeconds = fgEventPeriodInSeconds
        }


        /**
         * The process name is handed to initialize as mainProcess without any check.
         */
        fun setMainProcess(process: String) = apply {
            analyticsInfo.mainProcess = process
        }

        fun setStartUploadDelayInSecond(startUploadDelayInSecond: Long?) = apply {
            analyticsInfo.startUploadDelayInSecond = startUploadDelayInSecond
        }

        /**
         * Url endpoint để upload statistic
         */
        fun setUploadEventBaseUrl(uploadEventBaseUrl: String?) = apply {
            analyticsInfo.uploadEventBaseUrl = uploadEventBaseUrl
        }

        /**
         * @uploadIpAddress: Danh sách ip để upload statistic
         */
        fun setUploadIpAddress(uploadIpAddress: List<String>) = apply {
            // The list is stored as given, not copied, so later changes to it by the caller before
            // build are passed on too.
            analyticsInfo.uploadIpAddress = uploadIpAddress
        }

        /**
         * Khoảng thời gian app thực hiện upload tất cả sự kiện đang tồn tại trên log
         */
        fun setUploadPeriodInSeconds(uploadPeriodInSeconds: Long?) = apply {
            analyticsInfo.uploadPeriodInSeconds = uploadPeriodInSeconds
        }

        /**
         * xAppId and xDeviceInfo below are passed to initialize unchanged.
         */
        fun setXAppId(xAppId: String) = apply {
            analyticsInfo.xAppId = xAppId
        }

        fun setXDeviceInfo(xDeviceInfo: String) = apply {
            analyticsInfo.xDeviceInfo = xDeviceInfo
        }
    }


}
