// Stand-in for the messaging library: its builder, the wake locks held for
// wakeful intents, and a pending request.
package N1

import android.content.Context
import android.content.Intent
import android.os.PowerManager
import com.google.android.gms.tasks.TaskCompletionSource

/** A builder: a its kind, b its flag; f, g, h and i are filled before it is built. */
class J_2(@JvmField val a: Int, @JvmField val b: Boolean) {
    @JvmField var f: String? = null
    @JvmField var g: Any? = null
    @JvmField var h: MutableList<Any?>? = null
    @JvmField var i: Any? = null
}

/** Wake locks held while a wakeful intent's work runs: a() takes one for the intent, b() lets it go. */
object V_2 {
    private const val EXTRA_ID = "N1.wakelockid"
    private val held = HashMap<Int, PowerManager.WakeLock>()
    private var nextId = 0

    @JvmStatic
    @Synchronized
    fun a(context: Context, intent: Intent) {
        val power = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val lock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "N1:wakeful")
        lock.acquire(60_000L)
        held[++nextId] = lock
        intent.putExtra(EXTRA_ID, nextId)
    }

    @JvmStatic
    @Synchronized
    fun b(intent: Intent) {
        held.remove(intent.getIntExtra(EXTRA_ID, 0))?.release()
    }
}

/** A pending request; b is its own task, finished when the reply arrives. */
class X_2 {
    @JvmField val b = TaskCompletionSource<Any?>()
}
