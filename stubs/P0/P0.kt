// Stand-in for the data-transport library's reader of dropped-event rows into metrics.
package P0

import android.database.Cursor
import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.google.android.datatransport.runtime.firebase.transport.LogSourceMetrics
import com.google.android.datatransport.runtime.firebase.transport.TimeWindow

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
            val drops = map.getOrPut(cursor.getString(0)) { ArrayList<LogEventDropped>() } as MutableList<LogEventDropped>
            drops.add(
                LogEventDropped.newBuilder().setReason(LogEventDropped.Reason.values()[cursor.getInt(1)])
                    .setEventsDroppedCount(cursor.getLong(2)).build()
            )
        }
        for ((source, drops) in map) {
            builder.h!!.add(LogSourceMetrics.newBuilder().setLogSource(source as String).setLogEventDroppedList(drops as List<LogEventDropped>).build())
        }
        val cursor2 = store.a().rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state", arrayOf())
        val start = R0.p_2.l(cursor2) { if (it.moveToFirst()) it.getLong(0) else 0L } as Long
        builder.g = TimeWindow.newBuilder().setStartMs(start).setEndMs(store.f.time).build()
        return ClientMetrics.newBuilder().setWindow(builder.g as TimeWindow)
            .setLogSourceMetricsList(builder.h as List<LogSourceMetrics>).setAppNamespace(builder.f).build()
    }
}
