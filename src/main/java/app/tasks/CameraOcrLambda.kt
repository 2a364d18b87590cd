/*
 * Runs one continuation step of the camera screen: for kind 0 it logs the OCR error to Crashlytics
 * and, when a user message is present and not blank, posts a DispatchRunnable of kind 3 to the
 * camera activity's UI thread. It returns Unit whenever the activity can be found, even if nothing
 * was logged, and null otherwise.
 */
package app.tasks

import app.dispatch.DispatchRunnable
import app.install.ActivityUtils
import logging.CrashlyticsLogger
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.graphingcalculator.activities.Camera_activity

/**
 * Continuation of the camera screen's reset after an OCR error (kind 0). Kinds 1 and 2
 * (coroutine channel callbacks, library code) are kept in CameraOcrLambda.lib.kt.
 */
class CameraOcrLambda : Function1<Any?, Any?> {
    val kind: Int
    val owner: Any?
    val value: Any?
    val extra: Any?

    @Suppress("UNCHECKED_CAST")
    override fun invoke(input: Any?): Any? {
        when (kind) {
            0 -> {
                val activity = owner as Camera_activity
                val result: Unit?
                if (ActivityUtils.findActivity(activity) != null) {
                    val error = value as String?
                    if (error != null) {
                        val message = extra as String?
                        if (message != null) {
                            val crashlytics = FirebaseCrashlytics.getInstance()
                            CrashlyticsLogger.log(crashlytics, 4, Camera_activity.TAG, "OCR failed with error: " + error)
                            // A blank message is still logged above, but nothing is shown to the
                            // user.
                            if (!message.isBlank()) {
                                val a = ActivityUtils.findActivity(activity)
                                if (a != null) {
                                    a.runOnUiThread(DispatchRunnable(3, activity, message))
                                }
                            }
                        }
                    }
                    // A null error or null message skips the logging yet still yields Unit,
                    // because result is set after these checks.
                    result = Unit
                } else {
                    result = null
                }
                return result
            }
        }
        // Any kind other than 0 does nothing and returns null.
        return null
    }

    /**
     * owner is the Camera_activity, value the error text, extra the message for the user.
     */
    constructor(owner: Any?, value: Any?, extra: Any?, kind: Int) {
        this.kind = kind
        this.owner = owner
        this.value = value
        this.extra = extra
    }
}
