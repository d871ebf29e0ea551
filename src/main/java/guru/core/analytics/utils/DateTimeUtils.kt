/*
 * Keeps the gap between the server and device clocks so that event times follow the server.
 */
package guru.core.analytics.utils

object DateTimeUtils {
    /** Server time minus device time, in milliseconds. */
    @Volatile
    private var serverOffset = 0L

    /** The server's current time, in milliseconds, as estimated from a response. */
    fun initServerTime(serverTime: Long) {
        // Example: server 10000 and device 9400 give an offset of 600, and eventAt later adds 600
        // to device time.
        serverOffset = serverTime - System.currentTimeMillis()
    }

    /** The current time in milliseconds, corrected by the server time. */
    fun eventAt(): Long = System.currentTimeMillis() + serverOffset
}
