/*
 * A process-wide SQLiteOpenHelper for the event table. initialize creates it once, and getInstance
 * fetches it, throwing until then. It creates the table on first open and owns the single
 * EventDao.
 */
package guru.core.analytics.data.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The event store; GuruAnalytics initializes it with the app's context. */
class GuruAnalyticsDatabase private constructor(context: Context) :
    SQLiteOpenHelper(context, NAME, null, VERSION) {

    /**
     * One DAO bound to this helper, shared by all callers.
     */
    private val eventDao = EventDao(this)

    fun eventDao(): EventDao = eventDao

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE event (id TEXT PRIMARY KEY NOT NULL, session_id TEXT NOT NULL, json TEXT NOT NULL, " +
                "ext TEXT NOT NULL, priority INTEGER NOT NULL, state INTEGER NOT NULL, at INTEGER NOT NULL, " +
                "event TEXT NOT NULL, version INTEGER NOT NULL)"
        )
    }

    /**
     * Any version change drops every stored event and rebuilds an empty table.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS event")
        onCreate(db)
    }

    companion object {
        private const val NAME = "guru_analytics.db"
        private const val VERSION = 1

        @Volatile
        private var instance: GuruAnalyticsDatabase? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance is set, and
         * the second check under the lock stops two threads from each creating one. Contexts
         * passed in later calls are ignored.
         */
        fun initialize(context: Context): GuruAnalyticsDatabase = instance ?: synchronized(this) {
            instance ?: GuruAnalyticsDatabase(context.applicationContext).also { instance = it }
        }

        fun getInstance(): GuruAnalyticsDatabase =
            instance ?: throw IllegalStateException("GuruAnalyticsDatabase is not initialized")
    }
}
