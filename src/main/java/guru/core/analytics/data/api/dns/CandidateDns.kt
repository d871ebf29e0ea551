/*
 * Resolves hosts to a fixed, replaceable list of address strings, falling back to the system
 * resolver when none of them parse.
 */
package guru.core.analytics.data.api.dns

import java.net.InetAddress
import okhttp3.Dns

class CandidateDns(
    private var ipAddress: List<String>? = null
) : Dns {

    /**
     * Entries that fail to parse, such as ones with non-numeric parts, yield null and are dropped.
     */
    private fun convert(ip: String): InetAddress? = runCatching {
        InetAddress.getByAddress(
            ip.split(".").map { it.toInt().toByte() }.toByteArray()
        )
    }.getOrNull()

    override fun lookup(hostname: String): List<InetAddress> {
        val list = ipAddress?.mapNotNull { convert(it) }
        return if (list.isNullOrEmpty()) {
            Dns.SYSTEM.lookup(hostname)
        } else {
            list
        }
    }

    fun setIpAddress(ipAddress: List<String>? = null) {
        this.ipAddress = ipAddress
    }
}
