/*
 * Forwards every task unchanged to the wrapped executor; type is only stored.
 */
package app.install

import java.util.concurrent.Executor

class ExecutorWrapper(
    val type: Int,
    val executor: Executor,
) : Executor {

    override fun execute(runnable: Runnable) {
        executor.execute(runnable)
    }
}
