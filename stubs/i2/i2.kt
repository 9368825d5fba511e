// Stand-in for the engine's method channels: the Dart side's calls, the replies, and the handlers
// that the app registers by channel name. The engine itself (Dart VM, renderer) is not rebuilt.
package i2

/** One call from the Dart side: a the method name, b its arguments. */
class o_2(@JvmField val a: String, @JvmField val b: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> a(key: String): T? = (b as? Map<*, *>)?.get(key) as T?
}

/** The reply to one call: the value that the handler answered, or that it did not know the method. */
class q_2 {
    @JvmField var value: Any? = null
    @JvmField var implemented = true

    fun success(value: Any?) {
        this.value = value
    }

    fun notImplemented() {
        implemented = false
    }
}

interface p_2 {
    fun onMethodCall(call: o_2, result: q_2)
}

/** The handler of replies that the Dart side sends back. */
interface c_2 {
    fun o(content: Any?)
}

/** A method channel by name; the engine keeps one handler for each name. */
class MethodChannel(private val name: String) {
    fun setMethodCallHandler(handler: p_2?) {
        handlers[name] = handler
    }

    /** What the Dart side does: sends one call through the channel and gets its reply. */
    fun invokeMethod(method: String, arguments: Any?): q_2 {
        val result = q_2()
        val handler = handlers[name]
        if (handler == null) result.notImplemented() else handler.onMethodCall(o_2(method, arguments), result)
        return result
    }

    companion object {
        private val handlers = HashMap<String, p_2?>()
    }
}
