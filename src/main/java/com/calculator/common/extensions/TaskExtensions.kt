package com.calculator.common.extensions

import bolts.TaskCompletionSource
import com.google.android.gms.tasks.Task

/**
 * Bridges a Play-services task (Firebase, review) into a bolts task. The bolts task is cancelled,
 * resolved or faulted the way the Play-services task ends; cancellation is checked first, so a
 * cancelled task is not reported as a failure.
 */
fun <T> Task<T>.toBoltsTask(): bolts.Task<T> {
    val source = TaskCompletionSource<T>()
    // A task that has already ended still calls the listener, so the returned task always
    // completes.
    addOnCompleteListener { task ->
        when {
            task.isCanceled -> source.setCancelled()
            task.isSuccessful -> source.setResult(task.result)
            else -> source.setError(task.exception)
        }
    }
    return source.task
}
