// Stand-in for the data-transport library's reader of the backend's JSON reply.
package J0

import java.io.Reader
import org.json.JSONObject

/** The reply: a, how long to wait before the next request, in ms. */
class P_2(@JvmField val a: Long) {
    companion object {
        @JvmStatic
        fun a(reader: Reader): P_2 = P_2(JSONObject(reader.readText()).optLong("nextRequestWaitMillis"))
    }
}
