// Stand-in for the data-transport library's event store: events, their transport contexts, the
// dropped-event counts and the metrics state, on SQLite.
package R0

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.google.android.datatransport.runtime.time.Clock

/** The store's settings: d, the age in ms after which events are cleaned up. */
class StoreConfig(@JvmField val d: Long)

class p_2(context: Context, @JvmField val f: Clock, @JvmField val h: StoreConfig) {
    private val helper = object : SQLiteOpenHelper(context, "events.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, priority INTEGER NOT NULL, extras TEXT)")
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL REFERENCES transport_contexts(_id), transport_name TEXT NOT NULL, timestamp_ms INTEGER NOT NULL)")
            db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT NOT NULL, reason INTEGER NOT NULL, events_dropped_count INTEGER NOT NULL, PRIMARY KEY (log_source, reason))")
            db.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms INTEGER NOT NULL)")
            db.execSQL("INSERT INTO global_log_event_state VALUES (?)", arrayOf(f.time))
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    fun a(): SQLiteDatabase = helper.writableDatabase

    /** Adds count to the events dropped from logSource for reason. */
    fun f(count: Int, reason: LogEventDropped.Reason, logSource: String) {
        a().execSQL(
            "INSERT INTO log_event_dropped VALUES (?, ?, ?) ON CONFLICT (log_source, reason) DO UPDATE SET events_dropped_count = events_dropped_count + excluded.events_dropped_count",
            arrayOf<Any>(logSource, reason.ordinal, count)
        )
    }

    companion object {
        /** Applies fn to the cursor, and always closes it. */
        @JvmStatic
        fun l(cursor: Cursor, fn: (Cursor) -> Any?): Any? = cursor.use(fn)
    }
}
