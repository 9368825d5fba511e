// Stand-in for the data-transport library's uploaders and the upload scheduler.
package Q0

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler

/** Holds the store whose metrics are reset: i. */
class l_2(@JvmField val i: R0.p_2)

/** The uploader: b the store, c the scheduler of uploads. */
class n_2(@JvmField val b: R0.p_2, @JvmField val c: WorkScheduler)

/** Schedules a transport context's upload with AlarmManager, later with each attempt. */
class UploadScheduler(private val context: Context) : WorkScheduler {
    override fun schedule(transport: TransportContext, attempt: Int) = schedule(transport, attempt, false)

    override fun schedule(transport: TransportContext, attempt: Int, force: Boolean) {
        val intent = Intent("Q0.UPLOAD").setPackage(context.packageName)
            .setData(Uri.Builder().scheme("upload").authority(transport.backendName).appendPath(transport.priority.name).build())
            .putExtra("attempt", attempt)
        val flags = PendingIntent.FLAG_IMMUTABLE
        // An alarm already set for this context stays, unless the upload is forced.
        if (!force && PendingIntent.getBroadcast(context, 0, intent, flags or PendingIntent.FLAG_NO_CREATE) != null) return
        val alarms = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val pending = PendingIntent.getBroadcast(context, 0, intent, flags or PendingIntent.FLAG_UPDATE_CURRENT)
        alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 30_000L * attempt, pending)
    }
}
