/*
 * Turns java.util.logging records into timestamped lines.
 */
package app.guru.persistent.log

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.logging.Formatter
import java.util.logging.LogRecord

/** Writes each record as its time, then its message, on one line. */
class MainFormatter : Formatter() {
    /**
     * SimpleDateFormat is not thread-safe, so format locks on it before each use.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    override fun format(record: LogRecord): String =
        "${synchronized(dateFormat) { dateFormat.format(Date(record.millis)) }} ${formatMessage(record)}\n"
}
