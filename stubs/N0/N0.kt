// Stand-in for the data-transport library's dropped-event metrics.
package N0

/** Why events were dropped; stored by ordinal. */
enum class c_2 { MESSAGE_TOO_OLD }

/**
 * The metrics: a the window (start, end) in ms since the last reset, b per log source the
 * (reason, count) pairs, c the namespace.
 */
class a_2(
    @JvmField val a: Pair<Long, Long>,
    @JvmField val b: List<Pair<String, List<Pair<c_2, Long>>>>,
    @JvmField val c: String,
)
