/*
 * Exercises the persistent log channel. create_log registers a named logger, and log appends lines
 * to the name's .0 file under the root directory. clear_log deletes those files and forgets the
 * name, and bad calls get error codes. Files are polled for with await rather than read right
 * after the call.
 */
package app.guru.persistent.log

import app.guru.testing.FlutterHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PersistentLogTest {
    /**
     * JUnit builds a new instance per test, so each test launches its own activity.
     */
    private val host = FlutterHost().also { it.launch() }
    private val channel = "app.guru.persistent.LOG"
    /**
     * Asked over the channel on every read, so tests use whatever root the plugin reports.
     */
    private val rootDir get() = File(host.call(channel, "get_log_root_dir").value as String)

    /**
     * Every logger here gets 100000 as file_size and 2 as file_count; formatter stays null unless
     * given.
     */
    private fun create(name: String, formatter: Int? = null) =
        host.call(channel, "create_log", mapOf("log_name" to name, "file_size" to 100000, "file_count" to 2, "formatter" to formatter))

    private fun awaitText(file: File, lines: Int): List<String> {
        host.await { file.exists() && file.readLines().size >= lines }
        return file.readLines()
    }

    @Test
    fun logsAppendInCallOrderToTheNamedFile() {
        assertTrue(create("game").isSuccess)
        for (msg in listOf("first", "second", "third")) {
            assertTrue(host.call(channel, "log", mapOf("log_name" to "game", "msg" to msg)).isSuccess)
        }
        val lines = awaitText(File(rootDir, "game.0"), 3)
        // substringAfterLast(' ') keeps the last word, which is the whole message because these
        // messages have no spaces.
        assertEquals(listOf("first", "second", "third"), lines.map { it.substringAfterLast(' ') })
        // The default format puts a date and a millisecond time before the message.
        assertTrue(lines[0].matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} first")))
    }

    @Test
    fun rawFormatterWritesTheMessageAlone() {
        create("raw", formatter = 1)
        host.call(channel, "log", mapOf("log_name" to "raw", "msg" to "plain line"))
        assertEquals(listOf("plain line"), awaitText(File(rootDir, "raw.0"), 1))
    }

    @Test
    fun createRejectsDuplicatesAndMissingArguments() {
        create("dup")
        assertEquals("ALREADY_EXISTS", create("dup").errorCode)
        assertEquals("INVALID_ARGUMENTS", host.call(channel, "create_log", mapOf("log_name" to "x")).errorCode)
        assertEquals("INVALID_ARGUMENTS", host.call(channel, "log", mapOf("log_name" to "dup")).errorCode)
        // An unknown method is answered with this error code rather than notImplemented.
        assertEquals("not impl!!!", host.call(channel, "rotate").errorCode)
    }

    @Test
    fun clearDeletesTheNamedFilesAndForgetsTheLogger() {
        create("session")
        host.call(channel, "log", mapOf("log_name" to "session", "msg" to "m"))
        awaitText(File(rootDir, "session.0"), 1)
        assertTrue(host.call(channel, "clear_log", mapOf("log_name" to "session")).isSuccess)
        assertFalse(File(rootDir, "session.0").exists())
        // Creating the same name again succeeds, which shows clear_log forgot it.
        assertTrue(create("session").isSuccess)
        host.call(channel, "log", mapOf("log_name" to "session", "msg" to "again"))
        assertEquals(listOf("again"), awaitText(File(rootDir, "session.0"), 1).map { it.substringAfterLast(' ') })
    }
}
