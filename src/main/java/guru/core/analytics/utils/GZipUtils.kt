/*
 * Gzips text into a byte array.
 */
package guru.core.analytics.utils

import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

object GZipUtils {
    /** The gzip of the UTF-8 text, or null when there is no text or it can't be compressed. */
    fun compress(text: String?): ByteArray? {
        if (text == null) return null
        return runCatching {
            val bytes = ByteArrayOutputStream()
            // use closes the gzip stream, which writes its trailer, before the buffer is read; any
            // exception along the way yields null.
            GZIPOutputStream(bytes).use { it.write(text.toByteArray(Charsets.UTF_8)) }
            bytes.toByteArray()
        }.getOrNull()
    }
}
