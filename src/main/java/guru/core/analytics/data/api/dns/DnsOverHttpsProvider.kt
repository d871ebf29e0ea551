/*
 * Builds the DNS-over-HTTPS resolver that CompositeDns tries first, creating a new client with a
 * 10 MiB response cache on each invocation.
 */
package guru.core.analytics.data.api.dns

import java.io.File
import java.net.InetAddress
import okhttp3.Cache
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps

object DnsOverHttpsProvider : () -> DnsOverHttps {

    override fun invoke(): DnsOverHttps {
        val cacheSize = 10L * 1024 * 1024
        val cache = Cache(File("cacheDir", "dnscache"), cacheSize)

        val client = OkHttpClient.Builder()
            .cache(cache)
            .build()

        // Queries the public Google endpoint, and the bootstrap addresses let the client reach
        // dns.google without needing a DNS lookup of its own.
        return DnsOverHttps.Builder().client(client)
            .url("https://dns.google/dns-query".toHttpUrl())
            .bootstrapDnsHosts(
                InetAddress.getByName("8.8.4.4"),
                InetAddress.getByName("8.8.8.8")
            )
            .build()
    }
}
