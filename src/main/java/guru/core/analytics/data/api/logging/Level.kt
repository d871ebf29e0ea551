/*
 * How much LoggingInterceptor writes for each call.
 */
package guru.core.analytics.data.api.logging

enum class Level {
    /** Logs nothing. */
    NONE,

    /** Logs the request line and the response code. */
    BASIC,
}
