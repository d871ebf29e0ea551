/*
 * Checks that Logger writes lines to a file only once an activity is attached: lines logged
 * earlier are absent, and later lines are appended in order, each as "[tag] level message".
 */
package flutter.guru.guru_applovin_flutter

import app.guru.testing.FlutterHost
import flutter.guru.guru_applovin_flutter.log.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ApplovinLoggerTest {
    @Test
    fun writesTaggedLinesInOrderOnceTheActivityIsAttached() {
        val host = FlutterHost()
        // Logged before any activity, this line must not reach the file; the sleep gives it time
        // to arrive if it were written.
        Logger.i("Probe", "dropped")
        Thread.sleep(100)
        val activity = host.launch()
        Logger.i("Probe", "one")
        Logger.e("Probe", "two")
        // The log file is under the activity's files directory with suffix ".0".
        val file = File(activity.filesDir, "guru/logs/flutter-max.0")
        // Waits for the last line, which also shows the first was written.
        assertTrue(host.await { file.exists() && file.readText().contains("[Probe] E two") })
        val probe = file.readLines().filter { "[Probe]" in it }.map { it.substringAfter("[Probe] ") }
        // Only the two lines after launch appear, in order, so "dropped" was never written.
        assertEquals(listOf("I one", "E two"), probe)
    }
}
