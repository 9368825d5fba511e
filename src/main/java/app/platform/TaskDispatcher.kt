package app.platform

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ClipData
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.Location
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.Settings
import android.util.Log
import android.view.ContentInfo
import android.view.View
import android.view.inputmethod.InputConnection
import com.google.android.datatransport.cct.internal.LogResponse
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.encoders.EncodingException
import com.grupocopelt.copelito_app.CopelitoAlarmReceiver
import com.grupocopelt.copelito_app.CopelitoNotificationListener
import com.grupocopelt.copelito_app.MainActivity
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.ScheduledFuture
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import org.json.JSONException
import org.json.JSONObject

// kind selects which of the merged callbacks execute() and onComplete() run.
class TaskDispatcher(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : Continuation<Any?, Any?>, OnCompleteListener<Any?>, SynchronizationGuard.CriticalSection<Any?>, i2.p_2, i2.c_2, p2.c_2, ComponentFactory<Any?> {

    /**
     * The container is ignored, and target is always returned.
     */
    override fun create(container: ComponentContainer): Any? {
        return target
    }

    override fun b(view: View): Boolean {
        @Suppress("UNCHECKED_CAST")
        val types = target as Array<Class<*>>
        // An empty array never matches, so this returns false.
        return types.any { it.isInstance(view) }
    }

    override fun execute(): Any? {
        when (kind) {
            6 -> {
                val store = target as R0.p_2
                val builder = N1.J_2(4, false)
                builder.g = null
                builder.h = ArrayList<Any?>()
                builder.i = null
                builder.f = ""
                val map = HashMap<Any?, Any?>()
                val database = store.a()
                // endTransaction always runs, but the work is committed only if
                // setTransactionSuccessful was reached. Any throw before that rolls the
                // transaction back.
                database.beginTransaction()
                return try {
                    val loaded = R0.p_2.l(
                        database.rawQuery(
                            "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                            arrayOf<String>()
                        ),
                        P0.a_2(store, map, builder, 4)
                    ) as ClientMetrics
                    database.setTransactionSuccessful()
                    loaded
                } finally {
                    database.endTransaction()
                }
            }
            7 -> {
                val store = target as R0.p_2
                // Rows strictly older than the cutoff are dropped. Example: 1,000,000 minus
                // 600,000 gives a cutoff of 400,000, so a row at 399,999 goes and a row at 400,000
                // stays.
                val cutoff = store.f.time - store.h.d
                val database = store.a()
                database.beginTransaction()
                return try {
                    val args = arrayOf(cutoff.toString())
                    val cursor = database.rawQuery(
                        "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                        args
                    )
                    // Per-transport counts are recorded before the delete, inside the same
                    // transaction and with the same argument. This keeps the reported counts equal
                    // to the rows actually removed.
                    try {
                        while (cursor.moveToNext()) {
                            val count = cursor.getInt(0)
                            val transportName = cursor.getString(1)
                            store.f(count, LogEventDropped.Reason.MESSAGE_TOO_OLD, transportName)
                        }
                    } finally {
                        cursor.close()
                    }
                    // The number of deleted rows is the value execute() returns for kind 7.
                    val removed = database.delete("events", "timestamp_ms < ?", args)
                    database.setTransactionSuccessful()
                    removed
                } finally {
                    database.endTransaction()
                }
            }
            8 -> {
                val store = (target as Q0.l_2).i
                val database = store.a()
                database.beginTransaction()
                try {
                    // Clearing the dropped-event rows and stamping last_metrics_upload_ms happen
                    // in one transaction, so one never happens without the other.
                    database.compileStatement("DELETE FROM log_event_dropped").execute()
                    database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.f.time)
                        .execute()
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                return null
            }
            else -> {
                val uploader = target as Q0.n_2
                val database = uploader.b.a()
                database.beginTransaction()
                // DISTINCT over the join returns each context that has at least one event exactly
                // once. Contexts with no events are never included.
                val contexts = try {
                    val loaded = R0.p_2.l(
                        database.rawQuery(
                            "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                            arrayOf<String>()
                        ),
                        D.h_2(8)
                    ) as List<*>
                    database.setTransactionSuccessful()
                    loaded
                } finally {
                    database.endTransaction()
                }
                // Each context is handed on only after the transaction has ended, so these calls
                // run outside it.
                for (context in contexts) {
                    uploader.c.schedule(context as TransportContext, 1, false)
                }
                return null
            }
        }
    }

    @Throws(IOException::class)
    fun sendRequest(request: Any?): I0.c_2 {
        val httpRequest = request as I0.b_2
        val backend = target as I0.d_2
        val url = httpRequest.a
        val tag = A2.a_2.B("CctTransportBackend")
        // The URL is logged only when INFO is enabled for this tag.
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, String.format("Making request to: %s", url))
        }
        val connection = url.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30000 ms, while the read timeout comes from the backend.
        connection.connectTimeout = 30000
        connection.readTimeout = backend.g
        connection.doOutput = true
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.setRequestProperty("User-Agent", "datatransport/5.0.0 android/")
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")
        val cookie = httpRequest.c
        if (cookie != null) {
            // The cookie goes back in the same NID=value form that the Set-Cookie parsing below
            // pulls out.
            connection.setRequestProperty("Cookie", "NID=" + cookie)
        }
        val apiKey = httpRequest.d
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        // Only failures while writing the body are mapped to a status code
        try {
            connection.outputStream.use { outputStream ->
                GZIPOutputStream(outputStream).use { stream ->
                    val config = backend.a.f as C1.d_2
                    val encoder = C1.e_2(
                        BufferedWriter(OutputStreamWriter(stream)), config.a, config.b, config.c, config.d
                    )
                    encoder.f(httpRequest.b)
                    encoder.h()
                    encoder.b.flush()
                }
            }
        } catch (e: ConnectException) {
            // ConnectException and UnknownHostException are subclasses of IOException, so they
            // have to stay ahead of the IOException catch or a connection failure would be
            // reported as 400 instead of 500.
            A2.a_2.q("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return I0.c_2(HttpURLConnection.HTTP_INTERNAL_ERROR, null, 0L, null)
        } catch (e: UnknownHostException) {
            A2.a_2.q("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return I0.c_2(HttpURLConnection.HTTP_INTERNAL_ERROR, null, 0L, null)
        } catch (e: EncodingException) {
            A2.a_2.q("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return I0.c_2(HttpURLConnection.HTTP_BAD_REQUEST, null, 0L, null)
        } catch (e: IOException) {
            A2.a_2.q("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return I0.c_2(HttpURLConnection.HTTP_BAD_REQUEST, null, 0L, null)
        }
        // Reading the status code is not covered by the catches above, so a failure from here on
        // escapes as IOException instead of becoming a status.
        val responseCode = connection.responseCode
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, String.format("Status Code: %d", responseCode))
        }
        A2.a_2.j("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"))
        A2.a_2.j("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"))
        // Redirects are not followed automatically because instanceFollowRedirects is false, so
        // 301, 302 and 307 are returned with the Location header as a URL for the caller to act
        // on.
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            val location = connection.getHeaderField("Location")
            return I0.c_2(responseCode, URL(location), 0L, null)
        }
        // Any other non-200 status is returned without reading the body, with a wait of 0 and no
        // cookie.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            return I0.c_2(responseCode, null, 0L, null)
        }
        return connection.inputStream.use { inputStream ->
            val stream = if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                GZIPInputStream(inputStream)
            } else {
                inputStream
            }
            stream.use { body ->
                val nextRequestWaitMillis = LogResponse.fromJson(BufferedReader(InputStreamReader(body))).nextRequestWaitMillis
                val setCookie = connection.getHeaderField("Set-Cookie")
                var nid: String? = null
                if (setCookie != null) {
                    // Example: "NID=abc; path=/" gives nid "abc". The limit of 2 keeps any '='
                    // inside the value, so "NID=a=b" gives "a=b". Only the first NID part is used.
                    for (part in setCookie.split(";")) {
                        val pair = part.trim().split("=", limit = 2)
                        if (pair.size == 2 && pair[0] == "NID") {
                            nid = pair[1]
                            break
                        }
                    }
                }
                I0.c_2(responseCode, null, nextRequestWaitMillis, nid)
            }
        }
    }

    fun commitContent(
        inputContentInfo: Y1.i,
        flags: Int,
        opts: Bundle?
    ): Boolean {
        val currentSdk = Build.VERSION.SDK_INT
        var extras = opts
        val contentImpl = inputContentInfo.f as H.h_2

        // From N_MR1 on, read permission is requested first when the grant flag is set. If that
        // fails, nothing is committed and false is returned.
        if (currentSdk >= Build.VERSION_CODES.N_MR1 && (flags and InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                contentImpl.e()
            } catch (e: Exception) {
                Log.w(
                    "InputConnectionCompat",
                    "Can't insert content from IME; requestPermission() failed", e
                )
                return false
            }
            val contentInfo = contentImpl.h() as Parcelable
            // The extras are copied into a new Bundle so the caller's opts is never modified. A
            // null opts gets a fresh Bundle.
            extras = if (extras == null) Bundle() else Bundle(extras)
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", contentInfo)
        }

        val description = contentImpl.getDescription()
        val sourceClip = ClipData(description, ClipData.Item(contentImpl.j()))
        val clipBuilder: D.d_2 = if (currentSdk >= Build.VERSION_CODES.S) {
            Y1.i(sourceClip, ContentInfo.SOURCE_INPUT_METHOD)
        } else {
            val compatBuilder = D.e_2()
            compatBuilder.f = sourceClip
            compatBuilder.g = ContentInfo.SOURCE_INPUT_METHOD
            compatBuilder
        }

        clipBuilder.j(contentImpl.f())
        clipBuilder.i(extras)
        val payload = clipBuilder.f()

        // The view consumed the content when nothing is left over
        return D.U_2.f(target as l.v_2, payload) == null
    }

    override fun then(task: Task<Any?>): Any? {
        // A null bundle and a bundle with none of the expected keys both end as
        // SERVICE_NOT_AVAILABLE.
        val bundle = task.result as Bundle? ?: throw IOException("SERVICE_NOT_AVAILABLE")
        // The order is registration_id, then unregistered, then error. Only the first one present
        // is used.
        var id = bundle.getString("registration_id")
        if (id == null) {
            id = bundle.getString("unregistered")
            if (id == null) {
                val error = bundle.getString("error")
                // "RST" is mapped to its own message instead of being passed through as is.
                if ("RST" == error) {
                    throw IOException("INSTANCE_ID_RESET")
                }
                if (error != null) {
                    throw IOException(error)
                }
                // The Throwable is there only to put a stack trace in the log.
                Log.w("FirebaseMessaging", "Unexpected response: " + bundle, Throwable())
                throw IOException("SERVICE_NOT_AVAILABLE")
            }
        }
        return id
    }

    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            3 -> N1.V_2.b(target as Intent)
            4 -> (target as N1.X_2).b.setResult(null)
            // cancel(false) does not interrupt a run that has already started.
            5 -> (target as ScheduledFuture<*>).cancel(false)
            else -> {
                @Suppress("UNCHECKED_CAST")
                val cont = target as kotlin.coroutines.Continuation<Any?>
                if (task.isSuccessful) {
                    cont.resumeWith(Result.success(task.result))
                } else {
                    val exception = task.exception
                    // A failure with no exception still resumes the continuation, with a generic
                    // exception.
                    cont.resumeWith(Result.failure<Any?>(exception ?: Exception("Unknown error")))
                }
            }
        }
    }

    override fun o(content: Any?) {
        // Null content or bad JSON counts as not handled. Either way the callback is invoked
        // exactly once.
        var handled = false
        if (content != null) {
            try {
                val json = content as JSONObject
                handled = json.getBoolean("handled")
            } catch (e: JSONException) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e)
            }
        }
        ((target as TaskDispatcher).target as X1.y_2).b(handled)
    }

    override fun onMethodCall(call: i2.o_2, result: i2.q_2) {
        val activity = target as MainActivity
        when (call.a) {
            "checkGeofences" -> {
                val zones = call.a<List<Map<*, *>>>("zones") ?: emptyList()
                // If "ok" is not true, the location map is returned as is, with no "inside" key.
                var position = activity.readNativeLocation()
                if (position["ok"] == true) {
                    val lat = (position["lat"] as Number).toDouble()
                    val lng = (position["lng"] as Number).toDouble()
                    val inside = ArrayList<Map<String, Any>>()
                    for (z in zones) {
                        // Zones without a numeric lat or lng are skipped. A missing radius
                        // defaults to 120 metres.
                        val zLat = (z["lat"] as? Number)?.toDouble() ?: continue
                        val zLng = (z["lng"] as? Number)?.toDouble() ?: continue
                        val radius = (z["radius"] as? Number)?.toDouble() ?: 120.0
                        val dist = FloatArray(1)
                        Location.distanceBetween(lat, lng, zLat, zLng, dist)
                        // The boundary counts as inside. With the default 120 m radius, a zone
                        // 120.0 m away is included.
                        if (dist[0] <= radius) {
                            inside.add(
                                mapOf(
                                    "id" to (z["id"]?.toString() ?: ""),
                                    "name" to (z["name"]?.toString() ?: ""),
                                    "distance" to dist[0].toDouble(),
                                )
                            )
                        }
                    }
                    // The reply is rebuilt with only ok, lat, lng and inside.
                    position = mapOf(
                        "ok" to true, "lat" to lat, "lng" to lng, "inside" to inside,
                    )
                }
                result.success(position)
            }
            "getPendingAlerts" -> {
                val out = ArrayList<Map<*, *>>()
                while (true) {
                    // The queue is drained until poll returns null, so each alert is delivered
                    // only once.
                    val alert = CopelitoNotificationListener.pendingAlerts.poll() ?: break
                    out.add(alert)
                }
                result.success(out)
            }

            "getNativeLocation" -> result.success(activity.readNativeLocation())

            "setSpeaker" -> {
                val on = call.a<Boolean>("on") ?: true
                val am = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                am.mode = AudioManager.MODE_IN_COMMUNICATION
                val ok = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val targetType = if (on) AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
                        else AudioDeviceInfo.TYPE_BUILTIN_EARPIECE
                    // From S on, the built-in speaker or earpiece is picked from the available
                    // devices. If none is found, this falls back to the speakerphone flag, and
                    // that path always reports true.
                    val dev = am.availableCommunicationDevices.firstOrNull { it.type == targetType }
                    if (dev != null) am.setCommunicationDevice(dev) else {
                        @Suppress("DEPRECATION")
                        run { am.isSpeakerphoneOn = on; true }
                    }
                } else {
                    @Suppress("DEPRECATION")
                    run { am.isSpeakerphoneOn = on; true }
                }
                result.success(ok)
            }

            "resetAudioMode" -> {
                val am = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    am.clearCommunicationDevice()
                } else {
                    @Suppress("DEPRECATION") run { am.isSpeakerphoneOn = false }
                }
                // Mode goes back to normal after routing is cleared, which undoes setSpeaker.
                am.mode = AudioManager.MODE_NORMAL
                result.success(true)
            }

            "openDeepLink" -> {
                val rawUri = call.a<String>("uri") ?: ""
                var launched = false
                val normalizedUri = rawUri.trim()
                if (normalizedUri.isNotEmpty()) {
                    try {
                        // tel: opens the dialer with the number, and no call is placed. Everything
                        // else uses VIEW. A blank uri or a failed start reports false.
                        val action = if (normalizedUri.startsWith("tel:")) Intent.ACTION_DIAL
                            else Intent.ACTION_VIEW
                        val intent = Intent(action, Uri.parse(normalizedUri))
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(intent)
                        launched = true
                    } catch (_: Exception) {}
                }
                result.success(launched)
            }

            "openApp" -> {
                val rawQuery = call.a<String>("query") ?: ""
                // Locale.ROOT keeps lowercasing the same on every device locale.
                val query = rawQuery.trim().lowercase(Locale.ROOT)
                val resultMap: Map<String, Any?>
                if (query.isNotEmpty()) {
                    val wellKnown = mapOf(
                        "yape" to "com.bcp.innovacxion.yapeapp",
                        "plin" to "com.bbva.nxt_peru",
                        "bbva" to "com.bbva.nxt_peru",
                        "bcp" to "com.bcp.bank.bcp",
                        "interbank" to "pe.com.interbank.mobilebanking",
                        "scotiabank" to "pe.com.scotiabank.blpm.android.client",
                        "whatsapp" to "com.whatsapp",
                        "whatsapp business" to "com.whatsapp.w4b",
                        "waze" to "com.waze",
                        "maps" to "com.google.android.apps.maps",
                        "google maps" to "com.google.android.apps.maps",
                        "spotify" to "com.spotify.music",
                        "youtube" to "com.google.android.youtube",
                        "gmail" to "com.google.android.gm",
                        "uber" to "com.ubercab",
                        "indrive" to "sinet.startup.inDriver",
                        "pedidosya" to "com.pedidosya",
                        "rappi" to "com.grability.rappi",
                        "zoom" to "us.zoom.videomeetings",
                        "tiktok" to "com.zhiliaoapp.musically",
                        "facebook" to "com.facebook.katana",
                        "instagram" to "com.instagram.android",
                        "telegram" to "org.telegram.messenger",
                        "chrome" to "com.android.chrome",
                    )
                    val pm = activity.packageManager
                    var pkg = wellKnown[query]
                    if (pkg == null) {
                        // A query containing a dot is taken as a package name
                        pkg = if (query.indexOf('.') >= 0) rawQuery.trim() else null
                    }
                    // A package that is not installed or has no launch intent falls through to the
                    // label search.
                    val launch = if (pkg != null) pm.getLaunchIntentForPackage(pkg) else null
                    if (launch != null) {
                        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(launch)
                        resultMap = mapOf("ok" to true, "package" to pkg)
                    } else {
                        val main = Intent(Intent.ACTION_MAIN, null)
                        main.addCategory(Intent.CATEGORY_LAUNCHER)
                        var found: Map<String, Any?>? = null
                        // The first launcher activity whose label contains the query, or whose
                        // package equals it, is opened. Example: "cam" matches a label "camera".
                        for (ri in pm.queryIntentActivities(main, 0)) {
                            val label = ri.loadLabel(pm).toString().lowercase(Locale.ROOT)
                            val p = ri.activityInfo.packageName
                            if (!label.contains(query) && p.lowercase(Locale.ROOT) != query) {
                                continue
                            }
                            val launchIntent = pm.getLaunchIntentForPackage(p)
                            if (launchIntent != null) {
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                activity.startActivity(launchIntent)
                                found = mapOf("ok" to true, "package" to p, "label" to label)
                                break
                            }
                        }
                        // The reply echoes the untrimmed query as it was received.
                        resultMap = found ?: mapOf("ok" to false, "reason" to "not_installed", "query" to rawQuery)
                    }
                } else {
                    resultMap = mapOf("ok" to false, "reason" to "empty")
                }
                result.success(resultMap)
            }

            "cancelAlarm" -> {
                // The default id 1001 matches scheduleAlarm's default, so both refer to the same
                // alarm.
                val id = call.a<Int>("id") ?: 1001
                val am = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // PendingIntent matching ignores extras, so the same receiver and request code
                // find the alarm that was scheduled. FLAG_NO_CREATE gives null when there is none,
                // and true is still reported.
                val pi = PendingIntent.getBroadcast(
                    activity,
                    id,
                    Intent(activity, CopelitoAlarmReceiver::class.java),
                    PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE,
                )
                if (pi != null) {
                    am.cancel(pi)
                    pi.cancel()
                }
                result.success(true)
            }

            "scheduleAlarm" -> {
                val id = call.a<Int>("id") ?: 1001
                val title = call.a<String>("title") ?: "⏰ Recordatorio de Copelito"
                val body = call.a<String>("body") ?: "Tienes un aviso pendiente."
                val at = call.a<Number>("triggerAtMs")?.toLong() ?: 0L
                // A missing time is 0, so it is refused like any time not in the future, and
                // nothing is scheduled.
                val ok = if (at <= System.currentTimeMillis()) false else {
                    val am = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                    val intent = Intent(activity, CopelitoAlarmReceiver::class.java).apply {
                        putExtra("alarmId", id)
                        putExtra("title", title)
                        putExtra("body", body)
                    }
                    // FLAG_UPDATE_CURRENT with the same id replaces the extras. Setting the same
                    // PendingIntent again replaces the earlier alarm.
                    val pi = PendingIntent.getBroadcast(
                        activity,
                        id,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT or
                            PendingIntent.FLAG_IMMUTABLE,
                    )
                    // The alarm can fire while the device is idle, but its timing is not exact.
                    am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi)
                    true
                }
                result.success(ok)
            }

            "openNotificationAccessSettings" -> {
                try {
                    activity.startActivity(
                        Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                            .apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
                    )
                } catch (_: Exception) {}
                // true is reported even if the settings screen could not be opened.
                result.success(true)
            }
            "isNotificationAccessEnabled" -> {
                val cn = ComponentName(
                    activity, CopelitoNotificationListener::class.java
                )
                val flat = Settings.Secure.getString(
                    activity.contentResolver, "enabled_notification_listeners"
                )
                // The setting is a colon-separated list of flattened components. Comparing
                // unflattened names makes the short and full forms equal. A null setting means
                // false.
                val enabled = flat != null && flat.split(':').any {
                    ComponentName.unflattenFromString(it) == cn
                }
                result.success(enabled)
            }
            "startRingtone" -> {
                // Any previous ringtone is stopped first, so only one plays at a time.
                activity.stopMyRingtone()
                try {
                    // If there is no default ringtone, the default notification sound is used
                    // instead.
                    val uri = RingtoneManager.getDefaultUri(
                        RingtoneManager.TYPE_RINGTONE
                    ) ?: RingtoneManager.getDefaultUri(
                        RingtoneManager.TYPE_NOTIFICATION
                    )
                    val ringtone = RingtoneManager.getRingtone(
                        activity.applicationContext, uri
                    )
                    if (ringtone != null) {
                        ringtone.audioAttributes = AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build()
                        // Looping is set only from P on. Earlier, the ringtone plays once.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            ringtone.isLooping = true
                        }
                        ringtone.play()
                        activity.myRingtone = ringtone
                    }
                    // Timings are 0 ms delay, 400 on, 250 off, 400 on and 900 off. Repeat index 0
                    // loops the whole 1950 ms cycle until it is cancelled.
                    val pattern = longArrayOf(0, 400, 250, 400, 900)
                    val sdkInt = Build.VERSION.SDK_INT
                    if (sdkInt >= Build.VERSION_CODES.S) {
                        val vm = activity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                        vm.defaultVibrator.vibrate(VibrationEffect.createWaveform(pattern, 0))
                    } else {
                        @Suppress("DEPRECATION")
                        val v = activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                        if (sdkInt >= Build.VERSION_CODES.O) {
                            v.vibrate(VibrationEffect.createWaveform(pattern, 0))
                        } else {
                            @Suppress("DEPRECATION")
                            v.vibrate(pattern, 0)
                        }
                    }
                } catch (_: Exception) {}
                // Failures are swallowed, so true is reported even if nothing plays.
                result.success(true)
            }
            "stopRingtone" -> {
                activity.stopMyRingtone()
                result.success(true)
            }

            "getPendingShare" -> {
                val payload = activity.pendingShare
                // Read and clear means each share is delivered once.
                activity.pendingShare = null
                result.success(payload)
            }
            "getPendingQuickAction" -> {
                val pending = activity.pendingQuickAction
                // Read and clear means each quick action is delivered once.
                activity.pendingQuickAction = null
                result.success(pending)
            }
            else -> result.notImplemented()
        }
    }

}
