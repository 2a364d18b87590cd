/*
 * Builds a ThreadPoolExecutor for network tasks whose queue size and overflow behaviour depend on
 * ExecutorTypes. Important gets a 1000-slot queue and throws RejectedExecutionException when full.
 * The other types get 128 slots and drop either the new task or the oldest queued one. Pool sizes
 * come from the processor count, computed once in the companion object.
 */
package com.dralaro.symbolablibrary.networking

import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.ThreadPoolExecutor.AbortPolicy
import java.util.concurrent.ThreadPoolExecutor.DiscardOldestPolicy
import java.util.concurrent.ThreadPoolExecutor.DiscardPolicy
import java.util.concurrent.TimeUnit.SECONDS
import java.util.concurrent.atomic.AtomicInteger

class NetworkClientExecutor(val executorType: ExecutorTypes)
{
    /**
     * The counter starts at 1 for each instance, so threads are named like "AppNetworkTask
     * (type=Important) #1", then #2.
     */
    val threadFactory = object : ThreadFactory
    {
        val counter = AtomicInteger(1)

        override fun newThread(r: Runnable): Thread
        {
            val threadName = "AppNetworkTask (type=${executorType}) #${counter.getAndIncrement()}"

            return Thread(r, threadName)
        }
    }

    @JvmField val workQueue: BlockingQueue<Runnable>

    enum class ExecutorTypes
    {
        Important,
        Discardable,
        DiscardOldest
    }

    val rejectionHandler: RejectedExecutionHandler

    val executor: ThreadPoolExecutor
    /**
     * The handler is chosen first because the Important branch also raises queueSize before the
     * queue is created.
     */
    init
    {
        var queueSize = 128

        rejectionHandler = when(executorType)
        {
            ExecutorTypes.Important ->
            {
                queueSize =1000
                AbortPolicy() // Crash instead of discarding this operation
            }

            ExecutorTypes.Discardable -> DiscardPolicy() // Discard request without raising an exception
            ExecutorTypes.DiscardOldest -> DiscardOldestPolicy() // Discard oldest request instead of this one
        }

        this.workQueue = LinkedBlockingQueue(queueSize)

        // The pool grows past corePoolSize only once the queue is full; idle threads above the
        // core count end after 30 seconds.
        executor = ThreadPoolExecutor(corePoolSize, maxPoolSize, 30, SECONDS, workQueue, threadFactory, rejectionHandler)
    }

    companion object
    {
        // Integer division: 8 processors give 8/2+1 = 5, and 1 processor gives 0+1 = 1.
        val baseThreadCount = (Runtime.getRuntime().availableProcessors() / 2) + 1

        // Always between 2 and 4: with base 5 this is max(2, min(4, 4)) = 4, and with base 1 it is
        // max(2, 0) = 2.
        val corePoolSize = kotlin.math.max(2, kotlin.math.min(baseThreadCount - 1, 4))
        // With base 5 this is 11, and with base 1 it is 3, so it always exceeds corePoolSize, as
        // the ThreadPoolExecutor constructor requires.
        val maxPoolSize = baseThreadCount * 2 + 1
    }
}
