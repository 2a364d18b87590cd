/*
 * Pairs an observer with an associated value and creates a new single-thread executor for each
 * instance.
 */
package com.dralaro.symbolablibrary.utils

import app.TaggedAction
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ObserverRegistration(eventObserver: TaggedAction, key: String, value: Any?) {
    val observer: TaggedAction
    val value: Any?
    val executor: ExecutorService

    init {
        observer = eventObserver
        this.value = value
        executor = Executors.newSingleThreadExecutor()
    }
}
