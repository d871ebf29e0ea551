/*
 * Names the three host-resolution strategies as Int constants. @IntDef with source retention lets
 * lint flag other values passed where a DnsMode is expected, while at runtime they stay plain
 * ints.
 */
package guru.core.analytics.data.api.dns

import androidx.annotation.IntDef

/** How ServiceLocator resolves the upload host. */
@Retention(AnnotationRetention.SOURCE)
@IntDef(DnsMode.CUSTOM, DnsMode.COMPOSITE, DnsMode.CANDIDATE)
annotation class DnsMode {
    companion object {
        /** CustomDns: the system, then Google DNS, then the fixed and cached addresses. */
        const val CUSTOM = 0

        /** CompositeDns: DNS over HTTPS, then the candidate addresses. */
        const val COMPOSITE = 1

        /** CandidateDns: the fixed addresses, else the system. */
        const val CANDIDATE = 2
    }
}
