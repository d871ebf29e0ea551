/*
 * Gives OkHttp a resolver that tries several sources in turn and remembers what it finds. lookup
 * drives the chain. Results from system DNS and Google DNS go into an in-memory host map. That map
 * is loaded once from preferences as JSON and saved back when it changes. After the fixed
 * addresses, the map is the last source that lookup reads. Each lookup that returns addresses is
 * reported to the audit and to the event handler.
 */
package guru.core.analytics.data.api.dns

import android.content.Context
import com.google.gson.reflect.TypeToken
import guru.core.analytics.data.api.ServiceLocator
import guru.core.analytics.data.local.PreferencesManager
import guru.core.analytics.data.model.GuruAnalyticsAudit
import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler
import guru.core.analytics.utils.GsonUtil
import kotlinx.coroutines.runBlocking
import okhttp3.Dns
import java.net.InetAddress
import java.net.UnknownHostException

/**
 * Resolves through system DNS, then Google DNS-over-HTTPS, then the fixed addresses plus the
 * persisted cache. Google DNS runs only when system DNS throws UnknownHostException; the cache
 * runs when Google DNS fails in any way (unknown host, timeout, HTTP error).
 */
internal class CustomDns constructor(
    private val context: Context,
    private val uploadIpAddress: List<String>? = null
) : Dns {

    /**
     * Created on first use by provideGoogleDnsApi and reused after that.
     */
    @Volatile private var googleDnsApi: GoogleDnsApi? = null

    /**
     * Read from preferences on first access only. Blank or unparsable JSON gives an empty map, so
     * a corrupt stored value does not stop lookups.
     */
    private val cachedHostAddress: MutableMap<String, List<String>> by lazy {
        val hostAddressJson = PreferencesManager.getInstance(context).hostAddressJson
        runCatching {
            if (hostAddressJson.isNullOrBlank()) null
            else {
                val mapType = object : TypeToken<MutableMap<String, List<String>>>() {}.type
                GsonUtil.gson.fromJson<Any>(
                    hostAddressJson,
                    mapType
                ) as? MutableMap<String, List<String>>
            }
        }.getOrNull() ?: mutableMapOf()
    }

    @Synchronized
    private fun cacheHostAddress(hostname: String, hostAddressList: List<String?>) {
        // Null addresses are dropped, and an empty result leaves the cache unchanged.
        val list = hostAddressList.filterNotNull().also {
            if (it.isNullOrEmpty()) return
        }
        try {
            // Order is ignored: a stored [a, b] and a new [b, a] compare equal, so a reordered
            // answer does not rewrite preferences. Only a changed set saves the whole map again.
            val previous = cachedHostAddress[hostname]?.sorted()
            if (list.sorted() != previous) {
                cachedHostAddress[hostname] = list
                PreferencesManager.getInstance(context).hostAddressJson = GsonUtil.gson.toJson(cachedHostAddress)
            }
        } catch (e: Exception) {
            // Cache failures are reported here and do not reach the caller, so lookup still
            // returns its addresses.
            EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.ERROR_DNS_CACHE, e.message)
        }
    }

    /**
     * Parses dotted IPv4 text into an InetAddress, or returns null. Each part wraps through
     * toByte, e.g. 200 becomes -56, which getByAddress reads back as 200. Non-numeric parts, such
     * as IPv6 text, give null.
     */
    private fun convert(ip: String) = runCatching {
        val parts = ip.split(".")
        val addr = parts.map { part ->
            part.toInt().toByte()
        }
        InetAddress.getByAddress(addr.toByteArray())
    }.getOrNull()

    @Throws(UnknownHostException::class)
    private fun lookupByCacheAndRemote(hostname: String): MutableList<InetAddress> {
        // Fixed addresses come first, then the cached ones for this host. Duplicates are kept, and
        // unparsable entries are skipped below.
        val addressList = uploadIpAddress?.toMutableList() ?: mutableListOf()
        val hosts = cachedHostAddress[hostname]
        if (!hosts.isNullOrEmpty()) {
            addressList.addAll(hosts)
        }
        if (addressList.isNotEmpty()) {
            val iterList = mutableListOf<InetAddress>()
            addressList.forEach {
                val ip = convert(it)
                ip?.also { iterList.add(it) }
            }
            if (iterList.isNotEmpty()) return iterList
        }
        // Also reached when none of the entries parse, which sends lookup on to its final step.
        throw UnknownHostException("Broken cache dns lookup of $hostname")
    }

    @Throws(UnknownHostException::class)
    private fun lookupByGoogleDns(hostname: String): MutableList<InetAddress> {
        val api = provideGoogleDnsApi(context)

        // runBlocking bridges the suspend API, because OkHttp calls lookup synchronously on its
        // own thread.
        val result = runBlocking {
            api
                .ip(
                    hostname
                )
                .answer
                ?.toMutableList()
                // record type 1 is an A (IPv4) record
                ?.filter { it.type == 1 }
                ?.mapNotNull { it.data }
        }
        // A reply with no Answer or no A records ends here, before the cache is touched.
        if (result.isNullOrEmpty())
            throw UnknownHostException("Broken Google dns lookup of $hostname")
        // The raw strings are cached before parsing, so a later cache lookup parses them again.
        cacheHostAddress(hostname, result)

        val iterList = mutableListOf<InetAddress>()
        result.forEach {
            val ip = convert(it)
            ip?.also { iterList.add(it) }
        }
        if (iterList.isNotEmpty()) return iterList
        throw UnknownHostException("Broken Google dns lookup of $hostname")
    }

    @Throws(UnknownHostException::class)
    private fun lookupByRemoteConfig(hostname: String): MutableList<InetAddress> {
        throw UnknownHostException("Broken remote config lookup of $hostname")
    }

    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String): List<InetAddress> {
        return try {
            // System results also refresh the cache, so it holds the latest answer from either
            // resolver.
            Dns.SYSTEM.lookup(hostname).also { ips ->
                cacheHostAddress(hostname, ips.map { it.hostAddress })
            }
        } catch (e: UnknownHostException) {
            try {
                lookupByGoogleDns(hostname)
            } catch (e: Exception) {
                try {
                    lookupByCacheAndRemote(hostname)
                } catch (e: UnknownHostException) {
                    // Reported only after the cache step has failed as well.
                    EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.ERROR_DNS, e.message)
                    lookupByRemoteConfig(hostname)
                }
            }
        }.also {
            // Runs only when some step returns addresses.
            GuruAnalyticsAudit.setServerIp(it.toString())
            EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.EVENT_LOOKUP, "[Custom]:$it")
        }
    }

    fun provideGoogleDnsApi(context: Context): GoogleDnsApi {
        // Locks on this, the same monitor that the synchronized cacheHostAddress uses, so
        // concurrent first lookups create a single API instance.
        return synchronized(this) {
            googleDnsApi ?: ServiceLocator.createGoogleDnsApi(context).also { googleDnsApi = it }
        }
    }
}
