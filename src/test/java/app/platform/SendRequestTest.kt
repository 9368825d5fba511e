package app.platform

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URL
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// sendRequest against a backend on this machine's loopback.
@RunWith(RobolectricTestRunner::class)
class SendRequestTest {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private var received: HttpExchange? = null
    private var receivedBody = ""
    private var reply: (HttpExchange) -> Unit = { it.sendResponseHeaders(200, -1) }
    private val backend = I0.d_2(C1.Encoder(C1.d_2(emptyMap(), emptyMap(), null, true)), 10_000)

    @Before
    fun start() {
        server.createContext("/") { exchange ->
            received = exchange
            receivedBody = GZIPInputStream(exchange.requestBody).readBytes().decodeToString()
            reply(exchange)
            exchange.close()
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    private fun send(body: Any?, cookie: String? = null, apiKey: String? = null) =
        TaskDispatcher(backend, 0).sendRequest(I0.b_2(URL("http://127.0.0.1:${server.address.port}/log"), body, cookie, apiKey))

    private fun replyJson(gzip: Boolean, setCookie: String?) {
        reply = { exchange ->
            if (gzip) exchange.responseHeaders.add("Content-Encoding", "gzip")
            setCookie?.let { exchange.responseHeaders.add("Set-Cookie", it) }
            exchange.sendResponseHeaders(200, 0)
            val json = """{"nextRequestWaitMillis":"1234"}""".toByteArray()
            if (gzip) GZIPOutputStream(exchange.responseBody).use { it.write(json) } else exchange.responseBody.write(json)
        }
    }

    @Test
    fun postsGzippedJsonAndReadsTheReply() {
        replyJson(gzip = true, setCookie = "NID=a=b; path=/")
        val response = send(mapOf("events" to listOf(1, "x"), "skipped" to null), "old", "key")
        assertEquals("""{"events":[1,"x"]}""", receivedBody)
        assertEquals("NID=old", received!!.requestHeaders.getFirst("Cookie"))
        assertEquals("key", received!!.requestHeaders.getFirst("X-Goog-Api-Key"))
        assertEquals(listOf(200L, 1234L, "a=b"), listOf(response.a.toLong(), response.c, response.d))

        replyJson(gzip = false, setCookie = null)
        val plain = send(emptyMap<String, Any>())
        assertNull(received!!.requestHeaders.getFirst("Cookie"))
        assertEquals(listOf(200L, 1234L, null), listOf(plain.a.toLong(), plain.c, plain.d))
    }

    @Test
    fun redirectsAndOtherStatusesAreReturned() {
        reply = { it.responseHeaders.add("Location", "https://example.org/new"); it.sendResponseHeaders(302, -1) }
        val redirect = send(emptyMap<String, Any>())
        assertEquals(302, redirect.a)
        assertEquals(URL("https://example.org/new"), redirect.b)
        reply = { it.sendResponseHeaders(503, -1) }
        assertEquals(listOf(503, null), send(emptyMap<String, Any>()).let { listOf(it.a, it.b) })
    }

    @Test
    fun encodingFailureIs400AndNoConnectionIs500() {
        assertEquals(400, send(mapOf("x" to Any())).a)
        server.stop(0)
        assertEquals(500, send(emptyMap<String, Any>()).a)
    }
}
