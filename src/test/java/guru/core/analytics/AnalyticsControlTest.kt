/*
 * Runs GuruAnalytics with a 600 s upload period, a 7-day expiry and no log files, against a
 * RecordingCollector. Before the engine starts, two rows go straight into the database: one past
 * the expiry and one left in the uploading state. JUnit builds a new instance per test, so the
 * collector, the callback codes and the start time live in the companion, and the engine is built
 * once for all tests. The tests then check expiry at start, held uploads while disabled,
 * forceUpload, and zipLogs with no log files.
 */
package guru.core.analytics

import app.guru.testing.FlutterHost
import app.guru.testing.RecordingCollector
import guru.core.analytics.data.db.GuruAnalyticsDatabase
import guru.core.analytics.data.db.model.EventEntity
import guru.core.analytics.data.db.model.EventStatistic
import guru.core.analytics.handler.AnalyticsCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

/** Uploads every 10 minutes only, events kept 7 days, no log files; rows stored before the start. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsControlTest {
    private val host = FlutterHost()
    private val analytics get() = GuruAnalytics.INSTANCE

    /**
     * Shared by every test instance, so one collector and one engine serve the whole class.
     */
    companion object {
        val collector = RecordingCollector()
        val codes = CopyOnWriteArrayList<Int>()
        @Volatile var startedAt = 0L
    }

    @Before
    fun initializeOnce() {
        // startedAt is set only once the rows are in, so the setup runs once.
        if (startedAt != 0L) return
        val now = System.currentTimeMillis()
        val dao = GuruAnalyticsDatabase.initialize(host.app).eventDao()
        // State 0, created eight days ago, past the 7-day expiry, so the start should delete it
        // and count it.
        dao.insertEvent(EventEntity("old", "s", "{\"event\":\"expired\"}", "", 10, 0, now - 8 * 86_400_000L, "expired", 10))
        // State 1, one hour old: a row left uploading, expected to be reset to pending at start
        // and uploaded.
        dao.insertEvent(EventEntity("stuck", "s", "{\"event\":\"stuck\"}", "", 10, 1, now - 3_600_000L, "stuck", 10))
        // Taken after the inserts, as the reference for the first timer tick below.
        startedAt = System.currentTimeMillis()
        GuruAnalytics.Builder(host.app, "")
            .setUploadPeriodInSeconds(600)
            .setEventExpiredInDays(7)
            .setUploadEventBaseUrl(collector.baseUrl)
            .isPersistableLog(false)
            .setEventHandlerCallback { code, _ -> codes += code }
            .build()
    }

    @Test
    fun expiredEventsAreDeletedAndCountedAtStart() {
        // Only the eight-day-old row counts as deleted; clearStatistic then sets every counter to
        // zero.
        assertTrue(host.await { analytics.getEventsStatics().eventCountDeleted == 1 })
        assertTrue(AnalyticsCode.DELETE_EXPIRED in codes)
        analytics.clearStatistic(host.app)
        assertEquals(EventStatistic(0, 0, 0), analytics.getEventsStatics())
    }

    @Test
    fun uploadsWaitWhileDisabledAndForceUploadSendsAtOnce() {
        analytics.setEnableUpload(false)
        analytics.logEvent("held")
        // Past the timer's first tick, 5 s after the start.
        host.await(startedAt + 7000 - System.currentTimeMillis()) { false }
        assertTrue(collector.uploadsOf("held").isEmpty())
        analytics.setEnableUpload(true)
        assertTrue(AnalyticsCode.ENABLE_UPLOAD in codes)
        // Re-enabling does not upload at once; with a 600 s period nothing goes out within the
        // next second.
        host.await(1000) { false }
        assertTrue(collector.uploadsOf("held").isEmpty())
        // forceUpload returns true and sends the held event within 4 s, without waiting for the
        // period.
        assertTrue(analytics.forceUpload("test"))
        assertTrue(host.await(4000) { collector.uploadsOf("held").isNotEmpty() })
        // The row left uploading by an earlier run was reset at start, so it went up too.
        assertTrue(collector.uploadsOf("stuck").isNotEmpty())
    }

    @Test
    fun noLogFilesGiveNoZip() {
        // With isPersistableLog(false) no log file exists, so zipLogs returns null, while the
        // audit snapshot is still non-empty.
        assertNull(analytics.zipLogs(host.app))
        assertFalse(analytics.snapshotAnalyticsAudit().isEmpty())
    }
}
