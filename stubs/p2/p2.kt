// Stand-in for the engine's view-type predicate.
package p2

import android.view.View

interface c_2 {
    fun b(view: View): Boolean
}
