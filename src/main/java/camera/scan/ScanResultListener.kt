package camera.scan

import androidx.lifecycle.z_2
import app.install.ActivityUtils
import app.tasks.CameraOcrLambda
import app.tasks.CameraResultCallback
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.graphingcalculator.activities.Camera_activity
import concurrent.Task2
import extensions.TaskHelpers
import java.lang.ref.WeakReference
import java.util.UUID
import loading.LoadSource
import logging.CrashlyticsLogger
import runnables.ActivityRunnable
import text.TextCheckAlgorithm

/**
 * One class for three roles, picked by the constructor and kept in [dummyCrashlyticsUtil]:
 * 0 forwards loaded values to a [LoadCallback], 1 runs a [TextCheckAlgorithm],
 * 2 receives the scan results of a camera screen held by a weak reference.
 */
class ScanResultListener : z_2 {
    var dummyCrashlyticsUtil: Int
    var enabled: Boolean
    val delegate: Any?

    constructor(cameraFragment: Camera_activity) {
        this.dummyCrashlyticsUtil = 2
        this.delegate = WeakReference(cameraFragment)
        this.enabled = true
    }

    /**
     * In role 1 the flag is the default answer used when the check is not decisive.
     */
    constructor(algorithm: TextCheckAlgorithm?, z: Boolean) {
        this.dummyCrashlyticsUtil = 1
        this.delegate = algorithm
        this.enabled = z
    }

    /**
     * The source is not stored; only the callback is kept, and the flag starts false until a value
     * arrives.
     */
    constructor(source: LoadSource?, callback: LoadCallback?) {
        this.dummyCrashlyticsUtil = 0
        this.enabled = false
        this.delegate = callback
    }

    /**
     * Only valid in role 0, where the delegate is a LoadCallback; any other role fails on the
     * cast. The flag is set after forwarding, so it stays false if the callback throws.
     */
    override fun a(obj: Any?) {
        (this.delegate as LoadCallback).onLoaded(obj)
        this.enabled = true
    }

    fun checkQuery(sequence: CharSequence?, i: Int): Boolean {
        // Rejects a negative start and a start past the end; a start equal to the length is
        // allowed.
        if (sequence == null || i < 0 || sequence.length - i < 0) {
            throw IllegalArgumentException()
        }
        // A null algorithm answers with the flag alone.
        val algorithm = this.delegate as TextCheckAlgorithm? ?: return enabled
        // 0 and 1 are definite answers, anything else falls back to the flag
        return when (algorithm.check(sequence, i)) {
            0 -> true
            1 -> false
            else -> enabled
        }
    }

    fun onOcrResult(scannedText: String?, webViewScript: String?) {
        // The screen is held weakly, so a destroyed screen is skipped here rather than kept alive
        // by this listener.
        val cameraActivity = (this.delegate as WeakReference<*>).get() as Camera_activity?
        if (cameraActivity != null) {
            cameraActivity.showProgress(false)
            // Progress is hidden even when disabled, so the spinner never stays up after a result
            // arrives.
            if (!this.enabled) {
                return
            }
            TaskHelpers.continueWith(
                cameraActivity.resetCamera(),
                Task2.UI_THREAD_EXECUTOR,
                CameraOcrLambda(cameraActivity, scannedText, webViewScript, 0)
            )
        }
    }

    fun onOcrNetworkError() {
        val cameraActivity = (this.delegate as WeakReference<*>).get() as Camera_activity?
        if (cameraActivity != null) {
            cameraActivity.showProgress(false)
            if (!this.enabled) {
                return
            }
            CrashlyticsLogger.log(FirebaseCrashlytics.getInstance(), 5, Camera_activity.TAG, "OCR failed with network error!")
            TaskHelpers.continueWith(
                cameraActivity.resetCamera(),
                Task2.UI_THREAD_EXECUTOR,
                CameraResultCallback(cameraActivity, 2)
            )
        }
    }

    fun onScanResult(interpretedQuery: String) {
        val weakRef = this.delegate as WeakReference<*>
        val cameraActivity = weakRef.get() as Camera_activity?
        if (cameraActivity != null) {
            cameraActivity.showProgress(false)
            if (!this.enabled) {
                return
            }
            cameraActivity.interpretedQuery = interpretedQuery
            ActivityUtils.activityIfAlive(cameraActivity)
            val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
            CrashlyticsLogger.log(firebaseCrashlytics, 4, Camera_activity.TAG, "GC Scan succeeded: $interpretedQuery")
            // The reference is read again after logging because the screen may have been collected
            // in between.
            val current = weakRef.get() as Camera_activity?
            if (current != null) {
                val activity = ActivityUtils.activityIfAlive(current)
                if (activity != null) {
                    // An empty query goes to the UI thread task instead of starting a transition.
                    if (current.interpretedQuery.length > 0) {
                        val deferredTask = if (!current.resources.getBoolean(2130968579)) {
                            TaskHelpers.continueWith(
                                current.cropControl.startTransition(false),
                                Task2.UI_THREAD_EXECUTOR,
                                CameraResultCallback(current, 1)
                            )
                        } else {
                            current.logAction("Go to solution")
                            // Each session gets a fresh random id with a fixed prefix.
                            current.sessionId = "SNAP-" + UUID.randomUUID()
                            current.logEvent("Start session", "Android")
                            current.cropControl.startTransition(false)
                        }
                        // Whichever branch ran, the final callback waits for that task on the UI
                        // thread.
                        TaskHelpers.continueWith(deferredTask, Task2.UI_THREAD_EXECUTOR, CameraResultCallback(current, 0))
                    } else {
                        activity.runOnUiThread(ActivityRunnable(activity, 1))
                    }
                }
            }
        }
    }

    override fun toString(): String {
        return when (this.dummyCrashlyticsUtil) {
            // Role 0 shows the callback's text so it reads as the wrapped callback.
            0 -> (this.delegate as LoadCallback).toString()
            else -> super.toString()
        }
    }
}
