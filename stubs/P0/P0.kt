// Stand-in for the data-transport library's reader of dropped-event rows into metrics.
package P0

import android.database.Cursor
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped.Reason

/** Reads (log_source, reason, events_dropped_count) rows, grouped in map, into builder and builds it. */
class a_2(
    private val store: R0.p_2,
    private val map: HashMap<Any?, Any?>,
    private val builder: N1.J_2,
    @JvmField val kind: Int,
) : (Cursor) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(cursor: Cursor): Any? {
        while (cursor.moveToNext()) {
            val reasons = map.getOrPut(cursor.getString(0)) { ArrayList<Pair<Reason, Long>>() }
            (reasons as MutableList<Pair<Reason, Long>>).add(Reason.values()[cursor.getInt(1)] to cursor.getLong(2))
        }
        for ((source, reasons) in map) builder.h!!.add(source to reasons)
        val cursor2 = store.a().rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state", arrayOf())
        val start = R0.p_2.l(cursor2) { if (it.moveToFirst()) it.getLong(0) else 0L } as Long
        builder.g = start to store.f.time
        return N0.a_2(builder.g as Pair<Long, Long>, builder.h as List<Pair<String, List<Pair<Reason, Long>>>>, builder.f!!)
    }
}
