/*
 * Logs OkHttp calls through Timber. At BASIC it writes one line as the request leaves and one with
 * the status and elapsed time when the response returns; at NONE the call passes straight through.
 * Builder collects level, priority and tags, and build hands the builder itself to the
 * interceptor, so the settings are read on every call.
 */
package guru.core.analytics.data.api.logging

import okhttp3.Interceptor
import okhttp3.Response
import timber.log.Timber
import java.util.concurrent.TimeUnit

/** Logs each call through Timber, at the given priority, under the request and response tags. */
class LoggingInterceptor private constructor(private val builder: Builder) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (builder.level == Level.NONE) {
            return chain.proceed(request)
        }
        Timber.tag(builder.requestTag).log(builder.priority, "--> ${request.method} ${request.url}")
        // Measured from before proceed until it returns, which covers the rest of the chain and
        // the network; if proceed throws, no response line is logged.
        val startNs = System.nanoTime()
        val response = chain.proceed(request)
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)
        Timber.tag(builder.responseTag)
            .log(builder.priority, "<-- ${response.code} ${request.url} (${tookMs}ms)")
        return response
    }

    class Builder {
        internal var level = Level.BASIC
        internal var priority = 4
        internal var requestTag = "Request"
        internal var responseTag = "Response"

        fun setLevel(level: Level) = apply { this.level = level }

        /** The log priority, as okhttp3's Platform levels (Platform.INFO is 4). */
        fun log(priority: Int) = apply { this.priority = priority }

        fun request(tag: String) = apply { requestTag = tag }

        fun response(tag: String) = apply { responseTag = tag }

        /**
         * The interceptor keeps this builder, so setter calls made after build change its
         * behavior.
         */
        fun build() = LoggingInterceptor(this)
    }
}
