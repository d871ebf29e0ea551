/*
 * Chains resolvers for OkHttp: DNS-over-HTTPS is tried first, then the candidate resolver, which
 * itself falls back to the system resolver. The first successful list is recorded in the audit,
 * logged, and reported to EventHandler along with its depth. The resolvers are created lazily on
 * first use, and setCandidateIpAddress swaps the candidate addresses without rebuilding anything.
 */
package guru.core.analytics.data.api.dns

import guru.core.analytics.data.model.GuruAnalyticsAudit
import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler
import java.net.InetAddress
import java.net.UnknownHostException
import kotlin.LazyThreadSafetyMode
import okhttp3.Dns
import timber.log.Timber

class CompositeDns(
    val ipAddress: List<String>? = null
) : Dns {

    internal val dnsOverHttps: Dns by lazy(LazyThreadSafetyMode.SYNCHRONIZED, DnsOverHttpsProvider)

    private val googleDns: GoogleDns by lazy(LazyThreadSafetyMode.SYNCHRONIZED, GoogleDnsProvider)

    internal val candidateDns: CandidateDns by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        CandidateDns(ipAddress)
    }

    /**
     * Order matters because the index here becomes the depth value, so 0 means DNS-over-HTTPS and
     * 1 means the candidate list.
     */
    private val lookupService: List<(hostname: String) -> List<InetAddress>> by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        listOf(
            { dnsOverHttps.lookup(it) },
            { candidateDns.lookup(it) }
        )
    }

    // Tries each lookup in order; if all fail, the first failure is rethrown.
    override fun lookup(hostname: String): List<InetAddress> {
        var depth = 0
        var exception: UnknownHostException? = null
        for (currentLookup in lookupService) {
            // Only UnknownHostException moves on to the next resolver, and any other exception
            // escapes at once.
            try {
                val ipList = (currentLookup(hostname))
                Timber.tag(tag).i("lookup: $hostname, depth: $depth, ipList: $ipList")
                GuruAnalyticsAudit.setServerIp(ipList.toString())
                EventHandler.INSTANCE.notifyEventHandler(
                    AnalyticsCode.EVENT_LOOKUP,
                    "[Composite($depth)]:$ipList"
                )
                return ipList
            } catch (e: UnknownHostException) {
                exception = exception ?: e
                depth++
            }
        }
        throw exception ?: UnknownHostException("Broken dns lookup of $hostname")
    }

    fun setCandidateIpAddress(ipAddress: List<String>? = null) {
        candidateDns.setIpAddress(ipAddress)
    }

    companion object {
        @JvmStatic
        val tag = "CompositeDns"
    }
}
