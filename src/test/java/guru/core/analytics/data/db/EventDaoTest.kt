/*
 * Tests the event DAO against the Robolectric database: loadAndMarkUploadEvents returns pending
 * rows by priority, then time, and marks them so later loads skip them, while deleteExpiredEvents
 * deletes old rows and resets uploading ones.
 */
package guru.core.analytics.data.db

import guru.core.analytics.data.db.model.EventEntity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EventDaoTest {
    /**
     * A cutoff of Long.MAX_VALUE is later than every time used here, which keeps rows from earlier
     * tests out of the loads.
     */
    private val dao = GuruAnalyticsDatabase.initialize(RuntimeEnvironment.getApplication()).eventDao()
        .also { it.deleteExpiredEvents(Long.MAX_VALUE) }

    /**
     * A lower priority number is more urgent; at is the event time; state 1 marks a row as
     * uploading.
     */
    private fun entity(id: String, priority: Int, at: Long, state: Int = 0) =
        EventEntity(id, "s", "{}", "", priority, state, at, "e_$id", 10)

    @Test
    fun loadsPendingRowsMostUrgentFirstMarksThemAndResetsOrDeletesThem() {
        dao.insertEvent(entity("late", 10, 2))
        dao.insertEvent(entity("early", 10, 1))
        dao.insertEvent(entity("urgent", 5, 3))
        dao.insertEvent(entity("busy", 0, 0, state = 1))
        // Priority 5 beats 10, and between the two at 10 the earlier time wins; "busy" is already
        // uploading and is skipped.
        val first = dao.loadAndMarkUploadEvents(2)
        assertEquals(listOf("urgent", "early"), first.map { it.id })
        // The two rows just marked are skipped, so only "late" is left.
        assertEquals(listOf("late"), dao.loadAndMarkUploadEvents(5).map { it.id })
        // Both rows go back to pending, then "urgent" is deleted, leaving "early" the only pending
        // row.
        dao.updateEventDefault(first)
        dao.deleteEvents(first.take(1))
        assertEquals(listOf("early"), dao.loadAndMarkUploadEvents(5).map { it.id })
    }

    @Test
    fun deleteExpiredRemovesOlderRowsAndResetsUploadingOnes() {
        dao.insertEvent(entity("old", 10, 100))
        dao.insertEvent(entity("kept", 10, 300, state = 1))
        dao.insertEvent(entity("fresh", 10, 400))
        // The pair is deleted then reset: "old" (time 100, before 200) is deleted and "kept" goes
        // from uploading to pending.
        assertEquals(1 to 1, dao.deleteExpiredEvents(200))
        // "kept" now loads as pending, ahead of "fresh" by its earlier time, 300 before 400.
        assertEquals(listOf("kept", "fresh"), dao.loadAndMarkUploadEvents(5).map { it.id })
    }
}
