/*
 * Keeps one process-wide repository for uploading analytics events and builds the HTTP stack
 * behind it. provideGuruRepository creates it lazily under this object's lock. It comes from a
 * Retrofit API whose OkHttp client picks a DNS resolver by dnsMode, adds gzip, event and
 * caller-set headers, logs, and adds one more interceptor when isEnabledCronet is set. DNS mode,
 * upload IPs and that flag are read only when a client is built, so they must be set before
 * provideGuruRepository or updateAnalyticsBaseUrl to apply. Every successful response also feeds
 * server-time calibration from its Date header.
 */
package guru.core.analytics.data.api

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.SystemClock
import guru.core.analytics.data.api.cronet.CastboxCronetInterceptor
import guru.core.analytics.data.api.dns.CompositeDns
import guru.core.analytics.data.api.dns.CustomDns
import guru.core.analytics.data.api.dns.GoogleDnsApi
import guru.core.analytics.data.api.dns.CandidateDns
import guru.core.analytics.data.api.dns.DnsMode
import guru.core.analytics.data.api.logging.Level
import guru.core.analytics.data.api.logging.LoggingInterceptor
import guru.core.analytics.data.local.PreferencesManager
import guru.core.analytics.data.model.GuruAnalyticsAudit
import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler
import guru.core.analytics.utils.DateTimeUtils
import guru.core.analytics.utils.GsonUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Dispatcher
import okhttp3.Dns
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.internal.platform.Platform
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

object ServiceLocator {

    /**
     * Written only inside synchronized(this); after creation only its analyticsApi changes,
     * through updateAnalyticsBaseUrl.
     */
    @SuppressLint("StaticFieldLeak")
    @Volatile
    private var guruRepository: GuruRepository? = null

    /**
     * Consulted each time createOkHttpClient runs; clients already built keep the resolver chosen
     * then.
     */
    private var dnsMode = DnsMode.CUSTOM
    /**
     * Read on every request by the interceptor, so additions reach clients that already exist.
     */
    private val headerParams = ConcurrentHashMap<String, String>()

    private var isEnabledCronet: Boolean = false

    private val compositeDns by lazy { CompositeDns() }

    private var debug = false

    /**
     * Null is accepted and passed unchanged to the resolvers built from it.
     */
    private var uploadIpAddress: List<String>? = null
    // 定时矫正时间
    private var minResponseTime = Long.MAX_VALUE

    /**
     * Server time is estimated as the Date header plus the one-way delay. With a 300 ms round
     * trip, responseTime is 150 and the clock is set to Date + 150. A later 200 ms sample is
     * ignored because only a smaller delay replaces the estimate.
     */
    private fun calibrationTime(responseTime: Long, headers: Headers?) {
        (headers ?: return).run {
            if (responseTime < minResponseTime) {
                val serverDate = getDate("Date") ?: return@run
                // 矫正时间
                DateTimeUtils.initServerTime(serverDate.time + responseTime)
                minResponseTime = responseTime
            }
        }
    }

    /**
     * Creates the AnalyticsApi for the given base url.
     */
    private fun createAnalyticsApi(
        context: Context,
        baseUrl: String
    ): AnalyticsApi {
        return AnalyticsApi.Creator.newInstance(
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(
                    createOkHttpClient(
                        context,
                    )
                )
                .addConverterFactory(createJsonConvertFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                .build()
        )
    }

    private fun createAnalyticsApiInterceptor() = Interceptor { chain ->
        val originalRequest = chain.request()
        // elapsedRealtime is monotonic, so changes to the device wall clock cannot distort the
        // measured delay.
        val rt = SystemClock.elapsedRealtime()
        val requestBuilder = originalRequest.newBuilder()
            .addHeader("Content-Encoding", "gzip")
            .addHeader("x_event_type", "event")
        // addHeader appends rather than replaces, so a key matching a fixed header above is sent
        // twice.
        headerParams.forEach {
            requestBuilder.addHeader(it.key, it.value)
        }
        val request = requestBuilder.build()
        try {
            val response = chain.proceed(request)
            // Half the round trip stands in for the one-way delay from server to device.
            val responseTime = (SystemClock.elapsedRealtime() - rt) / 2
            calibrationTime(responseTime, response.headers)
            response
        } catch (e: Exception) {
            EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.ERROR_API, e.message)
            throw  e
        }
    }

    private fun createCronetInterceptor(): Interceptor {
        return CastboxCronetInterceptor()
    }

    /**
     * Used only for the DNS-over-HTTPS API: it has no analytics interceptor and no custom
     * resolver, so it uses OkHttp's default system DNS.
     */
    private fun createDnsOkHttpClient(context: Context): OkHttpClient {
        val clientBuilder = OkHttpClient.Builder()
        val client = clientBuilder
            .connectTimeout(90, TimeUnit.SECONDS)
            .readTimeout(90, TimeUnit.SECONDS)
            .writeTimeout(90, TimeUnit.SECONDS)
            .addInterceptor(createLoggingInterceptor())
            .build()
        return client
    }

    /**
     * Creates Json Converter Factory.
     */
    private fun createJsonConvertFactory(): Converter.Factory {
        return GsonConverterFactory.create(GsonUtil.gson)
    }

    /**
     * BASIC level logs request and response lines, tagged separately for requests and responses.
     */
    private fun createLoggingInterceptor(): Interceptor {
        return LoggingInterceptor.Builder()
            .setLevel(Level.BASIC)
            .log(Platform.INFO)
            .request("AnalyticsRequest")
            .response("AnalyticsResponse")
            .build()
    }

    private fun createOkHttpClient(
        context: Context,
        readTimeOut: Long = 90L,
        writeTimeOut: Long = 90L,
    ): OkHttpClient {

        // COMPOSITE shares one lazily created resolver; CUSTOM and CANDIDATE capture
        // uploadIpAddress when the client is built, so later IP changes reach them only through a
        // new client.
        val dns: Dns = when (dnsMode) {
            DnsMode.CUSTOM -> CustomDns(context, uploadIpAddress)
            DnsMode.COMPOSITE -> compositeDns
            DnsMode.CANDIDATE -> CandidateDns(uploadIpAddress)
            else -> CustomDns(context, uploadIpAddress)
        }

        // Async calls from the RxJava adapter go through this dispatcher: at most 128 run at once
        // and 5 per host; the rest queue.
        val customDispatcher = Dispatcher().apply {
            this.maxRequests = 128
            this.maxRequestsPerHost = 5
        }

        // Application interceptors run in the order added, so logging sees the headers set by the
        // analytics interceptor.
        val clientBuilder = OkHttpClient.Builder()
            .dispatcher(customDispatcher)
            .dns(dns)
            .connectTimeout(90L, TimeUnit.SECONDS)
            .readTimeout(readTimeOut, TimeUnit.SECONDS)
            .writeTimeout(writeTimeOut, TimeUnit.SECONDS)
            .addInterceptor(createAnalyticsApiInterceptor())
            .addInterceptor(createLoggingInterceptor())
        if (isEnabledCronet) {
            clientBuilder.addInterceptor(createCronetInterceptor())
        }
        return clientBuilder.build()
    }

    /**
     * Creates a new GuruRepository object.
     */
    private fun createGuruRepository(context: Context, baseUri: Uri? = null): GuruRepository {
        return DefaultGuruRepository(
            provideAnalyticsApi(context, baseUri)
        )
    }

    /**
     * An explicit baseUri wins, then a non-empty stored upload URL, then the built-in default.
     */
    private fun provideAnalyticsApi(context: Context, baseUri: Uri? = null): AnalyticsApi {
        val baseUrl = if (baseUri != null) {
            baseUri.toString()
        } else {
            val eventBaseUrl = PreferencesManager.getInstance(context).uploadEventBaseUrl
            if (!eventBaseUrl.isNullOrEmpty()) {
                eventBaseUrl
            } else {
                "https://collect.analytics.example/"
            }
        }
        // An existing repository's API is returned as is, so baseUrl only matters when no
        // repository exists yet.
        return synchronized(this) {
            guruRepository?.analyticsApi ?: createAnalyticsApi(context, baseUrl)
        }
    }

    /**
     * Null or blank values are ignored, leaving any earlier value for that key in place; keys
     * cannot be removed.
     */
    fun addHeaderParam(key: String, value: String?) {
        if (!value.isNullOrBlank()) {
            headerParams[key] = value
        }
    }

    /**
     * Without a call adapter factory, GoogleDnsApi methods are limited to Retrofit's built-in
     * return types.
     */
    fun createGoogleDnsApi(context: Context): GoogleDnsApi =
        GoogleDnsApi.Creator.newInstance(
            Retrofit.Builder()
                .baseUrl("https://dns.google.com/")
                .client(
                    createDnsOkHttpClient(
                        context,
                    )
                )
                .addConverterFactory(createJsonConvertFactory())
                .build()
        )

    fun preloadDns(hostname: String?) {
        Timber.tag("ServiceLocator").i("preloadDns: $hostname")
        // Only COMPOSITE resolves through compositeDns, so warming it is pointless otherwise. Lookup
        // failures are swallowed.
        if (dnsMode != DnsMode.COMPOSITE || hostname.isNullOrBlank()) {
            return
        }
        // Runs on the IO dispatcher so the blocking lookup never runs on the caller's thread.
        CoroutineScope(Dispatchers.IO).launch {
            runCatching {
                val result = compositeDns.lookup(hostname)
                Timber.tag(CompositeDns.tag).i("preloadDns: ${hostname}, result: $result")
            }
        }
    }

    fun provideGuruRepository(
        context: Context,
        baseUri: Uri? = null,
    ): GuruRepository {
        // baseUri is used only by the call that creates the repository; later calls return the
        // same instance.
        synchronized(this) {
            return guruRepository ?: createGuruRepository(context, baseUri)
                .also { guruRepository = it }
        }
    }

    /**
     * Affects only clients built afterwards; the value is also recorded for auditing.
     */
    fun setDnsMode(dnsMode: Int) {
        ServiceLocator.dnsMode = dnsMode
        GuruAnalyticsAudit.setDnsMode(dnsMode)
    }

    @Synchronized
    fun setUploadIpAddress(ipList: List<String>?) {
        // The list is compared by content, so passing an equal list does not reset the composite
        // resolver.
        if (compositeDns.ipAddress != ipList) {
            compositeDns.setCandidateIpAddress(ipList)
        }
        // Stored for CUSTOM and CANDIDATE resolvers built by later clients.
        uploadIpAddress = ipList
    }

    /**
     * A blank URL is ignored; if no repository exists yet, nothing changes. The new client picks
     * up the current DNS mode, IPs and Cronet setting.
     */
    fun updateAnalyticsBaseUrl(context: Context, baseUrl: String) {
        if (baseUrl.isBlank()) {
            return
        }
        guruRepository?.analyticsApi = createAnalyticsApi(context, baseUrl)
    }

    /**
     * Read only by createOkHttpClient, so it applies to clients built afterwards.
     */
    fun setCronet(isEnabledCronet: Boolean) {
        ServiceLocator.isEnabledCronet = isEnabledCronet
    }

    fun setDebug(debug: Boolean) {
        ServiceLocator.debug = debug
    }
}
