/*
 * Process-wide counters and flags, volatile so readers on any thread see the latest write. They
 * start from zero on each launch.
 */
package guru.core.analytics.data.model

/** The engine's counters and flags, as snapshotAnalyticsAudit reports them. */
object GuruAnalyticsAudit {
    @Volatile var total = 0
    @Volatile var uploaded = 0
    @Volatile var deleted = 0
    @Volatile var sessionTotal = 0
    @Volatile var sessionUploaded = 0
    @Volatile var sessionDeleted = 0
    @Volatile var engineInitialized = false
    @Volatile var networkAvailable = false
    @Volatile var uploadReady = false
    @Volatile var serverIp = ""
        /**
         * Written only through setServerIp and setDnsMode.
         */
        private set
    @Volatile var dnsMode = 0
        private set

    fun setServerIp(ip: String) {
        serverIp = ip
    }

    fun setDnsMode(mode: Int) {
        dnsMode = mode
    }
}
