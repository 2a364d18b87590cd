/*
 * Bolts continuation whose kind picks the step: kind 0 returns the incoming task unchanged, kind 1
 * logs to Crashlytics whether remote config finished without a fault, and kind 2 logs the billing
 * startup result or error text. Any other kind touches UserAccountModel.Notifications. Every kind
 * except 0 returns Unit.
 */
package app.graph

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.symbolablibrary.models.UserAccountModel
import logging.CrashlyticsLogger
import bolts.Continuation
import bolts.Task

class SplashLogAction<T>(private val kind: Int) : Continuation<T, Any?> {
    override fun then(task: Task<T>): Any? {
        when (kind) {
            // Returning the task object makes that task the continuation's result.
            0 -> return task
            1 -> {
                val success = !task.isFaulted() // No error means we have success.

                val crashlytics = FirebaseCrashlytics.getInstance()
                CrashlyticsLogger.log(crashlytics, 4, "SplashActivity", "Firebase finished remote config! Success: $success")
                return Unit
            }
            2 -> {
                // A faulted task logs the error's toString; otherwise the result is cast to
                // String?, and a result of any other type throws.
                val taskResult = if (task.isFaulted()) task.getError().toString() else task.getResult() as String?
                val crashlytics = FirebaseCrashlytics.getInstance()
                CrashlyticsLogger.log(crashlytics, 4, "SplashActivity", "Billing completed bootup! Result: $taskResult")
                return Unit
            }
            else -> {
                UserAccountModel.Notifications
                return Unit
            }
        }
    }
}
