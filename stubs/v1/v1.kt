// Stand-in for the messaging library's component factory.
package v1

interface c_2 {
    fun a(container: N1.z_2): Any?
}
