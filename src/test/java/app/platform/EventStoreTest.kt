package app.platform

import android.app.AlarmManager
import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped.Reason
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// The event store's callbacks (execute() by kind), on a real SQLite store, called as the library calls them.
@RunWith(RobolectricTestRunner::class)
class EventStoreTest {
    private val context = RuntimeEnvironment.getApplication()
    private var now = 500_000L
    private lateinit var store: R0.p_2

    @Before
    fun open() {
        store = R0.p_2(context, { now }, R0.StoreConfig(600_000L))
        store.a() // created at 500,000
        now = 1_000_000L // cutoff 400,000
    }

    private fun addContext(backend: String): Long =
        store.a().compileStatement("INSERT INTO transport_contexts (backend_name, priority, extras) VALUES (?, 0, NULL)")
            .apply { bindString(1, backend) }.executeInsert()

    private fun addEvent(contextId: Long, transport: String, timestampMs: Long) =
        store.a().execSQL(
            "INSERT INTO events (context_id, transport_name, timestamp_ms) VALUES (?, ?, ?)",
            arrayOf<Any>(contextId, transport, timestampMs)
        )

    private fun dropped(): Map<String, Long> {
        val metrics = TaskDispatcher(store, 6).execute() as ClientMetrics
        return metrics.logSourceMetricsList.associate { source ->
            source.logSource to source.logEventDroppedList.single().also { assertEquals(Reason.MESSAGE_TOO_OLD, it.reason) }.eventsDroppedCount
        }
    }

    @Test
    fun cleanUpDeletesOnlyOlderEventsAndCountsThemAsDropped() {
        val id = addContext("cct")
        addEvent(id, "t1", 399_999L)
        addEvent(id, "t1", 400_000L)
        addEvent(id, "t2", 100L)
        addEvent(id, "t2", 399_999L)
        store.f(5, Reason.MESSAGE_TOO_OLD, "t1")
        assertEquals(3, TaskDispatcher(store, 7).execute())
        assertEquals(mapOf("t1" to 6L, "t2" to 2L), dropped())
        assertEquals(1L, store.a().compileStatement("SELECT COUNT(*) FROM events").simpleQueryForLong())
    }

    @Test
    fun metricsHoldDropsAndTheWindowSinceTheLastReset() {
        store.f(2, Reason.MESSAGE_TOO_OLD, "t1")
        val metrics = TaskDispatcher(store, 6).execute() as ClientMetrics
        assertEquals(500_000L to 1_000_000L, metrics.window.startMs to metrics.window.endMs)
        assertEquals(mapOf("t1" to 2L), dropped())
    }

    @Test
    fun resetClearsDropsAndStampsTheUpload() {
        store.f(2, Reason.MESSAGE_TOO_OLD, "t1")
        assertEquals(null, TaskDispatcher(Q0.l_2(store), 8).execute())
        now = 1_200_000L
        val metrics = TaskDispatcher(store, 6).execute() as ClientMetrics
        assertEquals(1_000_000L to 1_200_000L, metrics.window.startMs to metrics.window.endMs)
        assertEquals(emptyList<Any>(), metrics.logSourceMetricsList)
    }

    @Test
    fun eachContextWithEventsIsScheduledOnce() {
        val a = addContext("a")
        val b = addContext("b")
        addContext("idle")
        addEvent(a, "t1", 1L)
        addEvent(a, "t1", 2L)
        addEvent(b, "t2", 3L)
        TaskDispatcher(Q0.n_2(store, Q0.UploadScheduler(context)), 0).execute()
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms
        val intents = alarms.map { shadowOf(it.operation).savedIntent }
        assertEquals(setOf("a", "b"), intents.map { it.data!!.authority }.toSet())
        assertEquals(listOf(1, 1), intents.map { it.getIntExtra("attempt", 0) })
    }
}
