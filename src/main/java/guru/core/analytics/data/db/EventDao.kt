/*
 * Reads and writes the event table through the helper's writable database. Rows go in pending, are
 * claimed in batches by loadAndMarkUploadEvents, and are then either deleted after upload or put
 * back by updateEventDefault. deleteExpiredEvents trims old rows and returns uploading rows to
 * pending. Multi-row changes run in one transaction, so they apply all or none.
 */
package guru.core.analytics.data.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import guru.core.analytics.data.db.model.EventEntity

/** The event rows: state 0 is pending, 1 is uploading. */
class EventDao internal constructor(private val helper: SQLiteOpenHelper) {

    fun insertEvent(entity: EventEntity) {
        val values = ContentValues().apply {
            put("id", entity.id)
            put("session_id", entity.sessionId)
            put("json", entity.json)
            put("ext", entity.ext)
            put("priority", entity.priority)
            put("state", entity.state)
            put("at", entity.at)
            put("event", entity.event)
            put("version", entity.version)
        }
        // insertOrThrow throws instead of returning -1, for example SQLiteConstraintException for
        // a duplicate id, since id is the primary key.
        helper.writableDatabase.insertOrThrow("event", null, values)
    }

    /** Up to count pending rows, lowest priority value (most urgent) and oldest first, marked uploading. */
    fun loadAndMarkUploadEvents(count: Int): List<EventEntity> = inTransaction { db ->
        val entities = db.rawQuery(
            "SELECT * FROM event WHERE state = 0 ORDER BY priority ASC, at ASC LIMIT ?",
            arrayOf(count.toString())
        ).use { cursor -> generateSequence { if (cursor.moveToNext()) cursor.toEntity() else null }.toList() }
        // Marking runs in the same transaction as the select, so rows are claimed in one step with
        // the read that found them.
        entities.forEach { db.execSQL("UPDATE event SET state = 1 WHERE id = ?", arrayOf(it.id)) }
        // The returned copies carry state 1 to match the rows now stored.
        entities.map { it.copy(state = 1) }
    }

    fun deleteEvents(entities: List<EventEntity>) = inTransaction { db ->
        entities.forEach { db.execSQL("DELETE FROM event WHERE id = ?", arrayOf(it.id)) }
    }

    /** Puts the rows back to pending. */
    fun updateEventDefault(entities: List<EventEntity>) = inTransaction { db ->
        entities.forEach { db.execSQL("UPDATE event SET state = 0 WHERE id = ?", arrayOf(it.id)) }
    }

    /** Deletes rows older than before and resets rows left uploading: (deleted, reset). */
    fun deleteExpiredEvents(before: Long): Pair<Int, Int> = inTransaction { db ->
        val deleted = db.delete("event", "at < ?", arrayOf(before.toString()))
        // Resets every row still marked uploading, not only old ones, so rows claimed by an upload
        // that never finished go back to pending. For example, 3 old rows and 2 other claimed rows
        // give (3, 2).
        val reset = db.update("event", ContentValues().apply { put("state", 0) }, "state = ?", arrayOf("1"))
        deleted to reset
    }

    /**
     * Runs block in one transaction that commits only if block returns; an exception rolls back
     * every change and propagates.
     */
    private fun <T> inTransaction(block: (SQLiteDatabase) -> T): T {
        val db = helper.writableDatabase
        db.beginTransaction()
        try {
            return block(db).also { db.setTransactionSuccessful() }
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Reads columns by name, so their order in the query does not matter; a missing column throws
     * IllegalArgumentException.
     */
    private fun Cursor.toEntity() = EventEntity(
        getString(getColumnIndexOrThrow("id")),
        getString(getColumnIndexOrThrow("session_id")),
        getString(getColumnIndexOrThrow("json")),
        getString(getColumnIndexOrThrow("ext")),
        getInt(getColumnIndexOrThrow("priority")),
        getInt(getColumnIndexOrThrow("state")),
        getLong(getColumnIndexOrThrow("at")),
        getString(getColumnIndexOrThrow("event")),
        getInt(getColumnIndexOrThrow("version")),
    )
}
