/*
 * Checks that Logger drops messages sent before initialize. Afterwards it must write each message,
 * in call order, as a tagged line with its level to the platform_data file.
 */
package app.guru.guru_platform_data.log

import app.guru.testing.FlutterHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LoggerTest {
    @Test
    fun writesTaggedLinesInOrderOnceInitialized() {
        val host = FlutterHost()
        Logger.d("Early", "dropped")
        // Gives the early call time to take effect before initialization.
        Thread.sleep(100)
        Logger.initialize(host.app)
        Logger.w("Consent", "asked")
        Logger.e("Consent", "failed")
        val file = File(host.app.filesDir, "guru/logs/platform_data.0")
        host.await { file.exists() && file.readLines().size >= 2 }
        // The first two space-separated fields of each line are dropped, so only the tag, the
        // level letter and the message are compared.
        assertEquals(listOf("[Consent] W asked", "[Consent] E failed"), file.readLines().map { it.substringAfter(' ').substringAfter(' ') })
    }
}
