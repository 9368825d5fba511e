// Stand-in for the coroutine library's continuation that a task resumes.
package C2

import kotlin.coroutines.Continuation

class l_2(private val continuation: Continuation<Any?>) {
    fun g(result: Result<Any?>) = continuation.resumeWith(result)
}
