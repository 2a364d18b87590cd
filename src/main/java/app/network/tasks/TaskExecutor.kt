/*
 * Builds one bounded thread pool for a given executor type, choosing its queue capacity and
 * rejection behaviour from that type. The thread factory reads back executorType to name each
 * thread, so threads of different pools can be told apart. A task waits in the queue while the
 * core threads are busy; extra threads up to the maximum start only once the queue is full.
 */
package app.network.tasks

import com.dralaro.symbolablibrary.networking.NetworkClientExecutor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.ThreadPoolExecutor.AbortPolicy
import java.util.concurrent.ThreadPoolExecutor.DiscardOldestPolicy
import java.util.concurrent.ThreadPoolExecutor.DiscardPolicy
import java.util.concurrent.TimeUnit

/**
 * Thread pool for network tasks of the given [executorType].
 */
class TaskExecutor(val executorType: NetworkClientExecutor.ExecutorTypes) {

    private val executor: ThreadPoolExecutor

    companion object {
        // Half the available processors; core threads are that count clamped to 2..4
        private val HALF_PROCESSORS = Runtime.getRuntime().availableProcessors() / 2
        private val CORE_POOL_SIZE = Math.max(2, Math.min(HALF_PROCESSORS, 4))
        /**
         * On 8 processors, HALF_PROCESSORS is 4, so the core size is max(2, min(4, 4)) = 4 and the
         * maximum is (4 + 1) * 2 + 1 = 11.
         */
        private val MAX_POOL_SIZE = (HALF_PROCESSORS + 1) * 2 + 1
        private val KEEP_ALIVE_TIME_S = TimeUnit.SECONDS
    }

    private val rejectionHandler: RejectedExecutionHandler

    init {
        val threadFactory = ExecutorThreadFactory(this)
        val maxQueue: Int

        // When both the queue and the maximum threads are full, AlwaysAllow throws
        // RejectedExecutionException, GetStock silently drops the new task, and PostStock drops
        // the oldest queued task to make room.
        when (executorType) {
            NetworkClientExecutor.ExecutorTypes.AlwaysAllow -> {
                rejectionHandler = AbortPolicy()
                maxQueue = 1000
            }
            NetworkClientExecutor.ExecutorTypes.GetStock -> {
                rejectionHandler = DiscardPolicy()
                maxQueue = 128
            }
            NetworkClientExecutor.ExecutorTypes.PostStock -> {
                rejectionHandler = DiscardOldestPolicy()
                maxQueue = 128
            }
        }

        executor = ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAX_POOL_SIZE,
            30,
            KEEP_ALIVE_TIME_S,
            LinkedBlockingQueue(maxQueue),
            threadFactory,
            rejectionHandler
        )
    }
}
