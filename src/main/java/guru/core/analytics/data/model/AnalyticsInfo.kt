/*
 * A mutable holder whose null fields leave the choice to initialize, which falls back to
 * EventEngine defaults for batch size, upload period and expiry.
 */
package guru.core.analytics.data.model

/** What GuruAnalytics.Builder collects for initialize. */
class AnalyticsInfo {
    var batchLimit: Int? = null
    var uploadPeriodInSeconds: Long? = null
    /**
     * No upload delay and a seven-day expiry unless the caller sets other values.
     */
    var startUploadDelayInSecond: Long? = 0
    var eventExpiredInDays: Int? = 7
    var debug: Boolean = false
    var persistableLog: Boolean = true
    var eventHandlerCallback: ((Int, String) -> Unit)? = null
    var isInitPeriodicWork: Boolean = false
    var uploadEventBaseUrl: String? = null
    var fgEventPeriodInSeconds: Long? = null
    var xAppId: String? = null
    var xDeviceInfo: String? = null
    var mainProcess: String? = null
    var isEnableCronet: Boolean? = null
    var uploadIpAddress: List<String>? = null
    var dnsMode: Int? = null
}
