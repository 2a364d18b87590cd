package app.install

import bolts.Continuation
import bolts.Task

/**
 * Adapts a Kotlin function to Continuation; type is stored but not read here.
 */
class FunctionCallback<T, R>(
    val type: Int,
    val function: (Task<T>) -> R
) : Continuation<T, R> {
    override fun then(task: Task<T>): R {
        return function(task)
    }
}
