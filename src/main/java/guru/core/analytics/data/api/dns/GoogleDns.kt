/*
 * Resolves hostnames through Google DNS-over-HTTPS only, without the cache or fallbacks of the
 * custom resolver. The logging interceptor, HTTP client and Retrofit API are lazy and chained, so
 * the first lookup builds all three and later lookups reuse them. A missing, empty or unparsable
 * answer becomes UnknownHostException.
 */
package guru.core.analytics.data.api.dns

import guru.core.analytics.data.api.logging.Level
import guru.core.analytics.data.api.logging.LoggingInterceptor
import guru.core.analytics.utils.GsonUtil
import kotlinx.coroutines.runBlocking
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.internal.platform.Platform
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

class GoogleDns : Dns {

  private val loggingInterceptor by lazy {
    LoggingInterceptor.Builder()
      .setLevel(Level.BASIC)
      .log(Platform.INFO)
      .request("DnsRequest")
      .response("DnsResponse")
      .build()
  }

  private val googleDnsOkHttpClient by lazy {
    // A dedicated client whose 90-second timeouts bound how long a blocking lookup can wait.
    OkHttpClient.Builder()
      .connectTimeout(90, TimeUnit.SECONDS)
      .readTimeout(90, TimeUnit.SECONDS)
      .writeTimeout(90, TimeUnit.SECONDS)
      .addInterceptor(loggingInterceptor)
      .build()
  }

  private val googleDnsApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    val retrofitClient = Retrofit.Builder()
      .baseUrl("https://dns.google.com/")
      .client(googleDnsOkHttpClient)
      .addConverterFactory(GsonConverterFactory.create(GsonUtil.gson))
      .build()

    GoogleDnsApi.Creator.newInstance(retrofitClient)
  }

  private fun convert(ip: String) = runCatching {
    val parts = ip.split(".")
    val addr = parts.map { part ->
      part.toInt().toByte()
    }
    InetAddress.getByAddress(addr.toByteArray())
  }.getOrNull()

  @Throws(UnknownHostException::class)
  override fun lookup(hostname: String): MutableList<InetAddress> {
    // Blocks the calling thread, since Dns.lookup is synchronous.
    val result = runBlocking {
      googleDnsApi
        .ip(
          hostname
        )
        .answer
        ?.toMutableList()
        // record type 1 is an A (IPv4) record
        ?.filter { it.type == 1 }
        ?.mapNotNull { it.data }
    }
    // Unlike CustomDns, this resolver caches nothing.
    if (result.isNullOrEmpty())
      throw UnknownHostException("Broken Google dns lookup of $hostname")

    val iterList = mutableListOf<InetAddress>()
    result.forEach {
      val ip = convert(it)
      ip?.also { iterList.add(it) }
    }
    if (iterList.isNotEmpty()) return iterList
    throw UnknownHostException("Broken Google dns lookup of $hostname")
  }
}
