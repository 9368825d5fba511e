// Stand-in for the engine's key-event responder: the engine hands one in with each key event.
package X1

fun interface y_2 {
    fun b(handled: Boolean)
}
