// Stand-in for the task library: a task that finishes once, and the callbacks that run on a finished task.
package r1

interface a_2 {
    fun k(task: h_2): Any?
}

interface c_2 {
    fun l(task: h_2)
}

/** A task: finished when it is made with a result or a failure, or later by d(value). */
class h_2(private var result: Any? = null, private val exception: Exception? = null) {
    private var finished = result != null || exception != null

    fun d(value: Any?) {
        result = value
        finished = true
    }

    fun k(): Boolean = finished && exception == null

    fun g(): Any? = result

    fun f(): Exception? = exception

    fun h(): Any? {
        if (exception != null) throw exception
        return result
    }
}
