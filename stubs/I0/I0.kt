// Stand-in for the data-transport library's HTTP backend: the request, the response and the backend.
package I0

import java.net.URL

/** A request: a the URL, b the body to encode, c the NID cookie, d the API key. */
class b_2(@JvmField val a: URL, @JvmField val b: Any?, @JvmField val c: String?, @JvmField val d: String?)

/** A response: a the status, b the redirect URL, c the wait before the next request in ms, d the NID cookie. */
class c_2(@JvmField val a: Int, @JvmField val b: URL?, @JvmField val c: Long, @JvmField val d: String?)

/** The backend: a its encoder, g the read timeout in ms. */
class d_2(@JvmField val a: C1.Encoder, @JvmField val g: Int)
