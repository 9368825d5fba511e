package app.platform

import android.content.ClipDescription
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import android.view.View
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputContentInfo
import android.widget.TextView
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.components.ComponentRuntime
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowPowerManager

// The callbacks that library and engine code hand on, called the way that code calls them.
@RunWith(RobolectricTestRunner::class)
class CallbacksTest {
    private val context = RuntimeEnvironment.getApplication()

    private val info = InputContentInfo(
        Uri.parse("content://images/1"), ClipDescription("sticker", arrayOf("image/png")), Uri.parse("https://x.pe/s.png")
    )

    private fun viewReceiving(leftOver: Boolean, received: MutableList<ContentInfo>) = l.v_2(context).apply {
        setOnReceiveContentListener(arrayOf("image/*")) { _, payload -> received.add(payload); if (leftOver) payload else null }
    }

    @Test
    fun committedContentReachesTheViewsReceiver() {
        val received = ArrayList<ContentInfo>()
        val opts = Bundle().apply { putString("k", "v") }
        val flags = InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION
        assertTrue(TaskDispatcher(viewReceiving(false, received), 0).commitContent(Y1.i(H.h_2(info)), flags, opts))
        val payload = received.single()
        assertEquals(ContentInfo.SOURCE_INPUT_METHOD, payload.source)
        assertEquals(Uri.parse("content://images/1"), payload.clip.getItemAt(0).uri)
        assertEquals(Uri.parse("https://x.pe/s.png"), payload.linkUri)
        assertEquals("v", payload.extras!!.getString("k"))
        assertSame(info, payload.extras!!.getParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", InputContentInfo::class.java))
        assertFalse(opts.containsKey("androidx.core.view.extra.INPUT_CONTENT_INFO"))
    }

    @Test
    fun commitFailsWhenContentIsLeftOrPermissionFails() {
        val received = ArrayList<ContentInfo>()
        assertFalse(TaskDispatcher(viewReceiving(true, received), 0).commitContent(Y1.i(H.h_2(info)), 0, null))
        assertEquals(1, received.size)
        val refused = object : H.h_2(info) {
            override fun e() = throw SecurityException("revoked")
        }
        val flags = InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION
        assertFalse(TaskDispatcher(viewReceiving(false, received), 0).commitContent(Y1.i(refused), flags, null))
        assertEquals(1, received.size)
    }

    private fun token(vararg pairs: Pair<String, String>): Any? =
        TaskDispatcher(null, 0).then(Tasks.forResult(Bundle().apply { pairs.forEach { putString(it.first, it.second) } }))

    private fun tokenFailure(bundle: Bundle?) = try {
        TaskDispatcher(null, 0).then(Tasks.forResult(bundle))
        null
    } catch (e: IOException) {
        e.message
    }

    @Test
    fun registrationReplyBecomesTheToken() {
        assertEquals("tok", token("registration_id" to "tok", "unregistered" to "u"))
        assertEquals("u", token("unregistered" to "u", "error" to "E"))
    }

    @Test
    fun registrationErrorsBecomeIOExceptions() {
        assertEquals("INSTANCE_ID_RESET", tokenFailure(Bundle().apply { putString("error", "RST") }))
        assertEquals("TOO_MANY", tokenFailure(Bundle().apply { putString("error", "TOO_MANY") }))
        assertEquals("SERVICE_NOT_AVAILABLE", tokenFailure(Bundle()))
        assertEquals("SERVICE_NOT_AVAILABLE", tokenFailure(null))
    }

    @Test
    fun finishedTaskReleasesCompletesOrCancels() {
        val intent = Intent("wakeful")
        N1.V_2.a(context, intent)
        val lock = ShadowPowerManager.getLatestWakeLock()
        TaskDispatcher(intent, 3).onComplete(Tasks.forResult("done"))
        assertFalse(lock.isHeld)

        val request = N1.X_2()
        assertFalse(request.b.task.isComplete)
        TaskDispatcher(request, 4).onComplete(Tasks.forResult("done"))
        assertTrue(request.b.task.isSuccessful)

        val executor = Executors.newSingleThreadScheduledExecutor()
        val timeout = executor.schedule({}, 1, TimeUnit.HOURS)
        TaskDispatcher(timeout, 5).onComplete(Tasks.forResult("done"))
        assertTrue(timeout.isCancelled)
        executor.shutdownNow()
    }

    private fun resumedWith(task: Task<Any?>): Result<Any?> {
        var outcome: Result<Any?>? = null
        suspend { suspendCoroutine<Any?> { TaskDispatcher(it, 0).onComplete(task) } }
            .startCoroutine(Continuation(EmptyCoroutineContext) { outcome = it })
        return outcome!!
    }

    @Test
    fun finishedTaskResumesTheCoroutine() {
        assertEquals("done", resumedWith(Tasks.forResult("done")).getOrNull())
        assertEquals("boom", resumedWith(Tasks.forException(IllegalStateException("boom"))).exceptionOrNull()!!.message)
        assertEquals("Unknown error", resumedWith(Tasks.forCanceled()).exceptionOrNull()!!.message)
    }

    @Test
    fun keyEventReplyTellsWhetherItWasHandled() {
        val told = ArrayList<Boolean>()
        val reply = TaskDispatcher(TaskDispatcher(X1.y_2 { told.add(it) }, 0), 0)
        reply.o(JSONObject("""{"handled":true}"""))
        reply.o(null)
        reply.o(JSONObject("""{"other":1}"""))
        assertEquals(listOf(true, false, false), told)
    }

    @Test
    fun factoryGivesItsInstanceAndViewTypesMatch() {
        assertSame(context, TaskDispatcher(context, 0).create(ComponentRuntime.builder(Runnable::run).build()))
        val types = TaskDispatcher(arrayOf<Class<*>>(TextView::class.java), 0)
        assertTrue(types.b(l.v_2(context)))
        assertFalse(types.b(View(context)))
    }
}
