/*
 * Turns java.util.logging records into bare message lines without time or level.
 */
package app.guru.persistent.log

import java.util.logging.Formatter
import java.util.logging.LogRecord

/** Writes each record's message alone on its line. */
class RawFormatter : Formatter() {
    override fun format(record: LogRecord): String = "${formatMessage(record)}\n"
}
