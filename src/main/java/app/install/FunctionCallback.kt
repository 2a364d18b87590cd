package app.install

import tasks.ResultCallback
import tasks.Task2

/**
 * Adapts a Kotlin function to ResultCallback; type is stored but not read here.
 */
class FunctionCallback(
    val type: Int,
    val function: (Task2)->Any
) : ResultCallback {
    override fun onEvent(task: Task2): Any {
        return function(task)
    }
}
