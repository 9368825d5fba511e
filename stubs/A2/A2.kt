// Stand-in for the data-transport library's log helpers, over android.util.Log.
package A2

import android.util.Log

object a_2 {
    @JvmStatic
    fun B(tag: String): String = tag

    @JvmStatic
    fun q(tag: String, message: String, e: Throwable) {
        Log.e(B(tag), message, e)
    }

    @JvmStatic
    fun j(tag: String, format: String, arg: Any?) {
        val t = B(tag)
        if (Log.isLoggable(t, Log.DEBUG)) Log.d(t, String.format(format, arg))
    }
}
