// Stand-in for the data-transport library's transport context.
package K0

/** A transport context: a the backend name, b its priority, c its extras. */
class v_2(@JvmField val a: String, @JvmField val b: Int, @JvmField val c: String?)
