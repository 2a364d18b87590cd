package app.network.tasks

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * A custom [ThreadFactory] that allows us to create our own [TaskExecutor]'s unique threads
 */
class ExecutorThreadFactory(private val executor: TaskExecutor) : ThreadFactory {
    private val threadCounter = AtomicInteger(1)

    /**
     * Threads are named by executor type and a per-factory counter starting at 1, e.g.
     * "(type=GetStock) #1".
     */
    override fun newThread(r: Runnable): Thread {
        return Thread(
            r,
            "MathoraNetworkTask (type=" + executor.executorType + ") #" + threadCounter.getAndIncrement()
        )
    }
}
