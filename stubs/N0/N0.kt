// Stand-in for the data-transport library's dropped-event metrics.
package N0

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped

/**
 * The metrics: a the window (start, end) in ms since the last reset, b per log source the
 * (reason, count) pairs, c the namespace.
 */
class a_2(
    @JvmField val a: Pair<Long, Long>,
    @JvmField val b: List<Pair<String, List<Pair<LogEventDropped.Reason, Long>>>>,
    @JvmField val c: String,
)
