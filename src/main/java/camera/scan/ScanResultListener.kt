/*
 * Turns the outcome of a camera scan into UI work on the camera screen: OCR text, an OCR network
 * failure or an interpreted query. Each callback first resolves the weakly held screen and returns
 * if it has been collected. It then hides the progress indicator before checking enabled, so a
 * disabled listener still clears progress but starts nothing else. Follow-up steps are chained as
 * Bolts tasks on the UI thread executor, after the camera reset or the crop transition task.
 */
package camera.scan

import app.install.ActivityUtils
import app.tasks.CameraOcrLambda
import app.tasks.CameraResultCallback
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.graphingcalculator.activities.Camera_activity
import app.crop.CropUtils
import bolts.Task
import java.lang.ref.WeakReference
import java.util.UUID
import logging.CrashlyticsLogger
import runnables.ActivityRunnable

/**
 * Receives the scan results of a camera screen held by a weak reference (role 2, kept in
 * [role]). Roles 0 (a LiveData source observer) and 1 (a text-direction check)
 * are library code, kept in ScanResultListener.lib.kt.
 */
class ScanResultListener {
    /**
     * The constructor shown sets this to 2, and none of the callbacks here read it.
     */
    var role: Int
    /**
     * Checked by every callback only after the progress indicator is hidden.
     */
    var enabled: Boolean
    val delegate: Any?

    constructor(cameraFragment: Camera_activity) {
        this.role = 2
        // A weak reference does not stop the camera screen from being collected; each callback
        // casts it back and returns on null.
        this.delegate = WeakReference(cameraFragment)
        this.enabled = true
    }

    fun onOcrResult(scannedText: String?, webViewScript: String?) {
        val cameraActivity = (this.delegate as WeakReference<*>).get() as Camera_activity?
        if (cameraActivity != null) {
            cameraActivity.showProgress(false)
            if (!this.enabled) {
                return
            }
            // CameraOcrLambda gets the scanned text and script only after the camera reset task
            // completes, and runs on the UI thread.
            CropUtils.addContinuation(
                cameraActivity.resetCamera(),
                Task.UI_THREAD_EXECUTOR,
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
            // The failure is logged with level 5 before the reset, and CameraResultCallback with 2
            // runs after the reset completes.
            CrashlyticsLogger.log(FirebaseCrashlytics.getInstance(), 5, Camera_activity.TAG, "OCR failed with network error!")
            CropUtils.addContinuation(
                cameraActivity.resetCamera(),
                Task.UI_THREAD_EXECUTOR,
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
            ActivityUtils.findActivity(cameraActivity)
            val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
            CrashlyticsLogger.log(firebaseCrashlytics, 4, Camera_activity.TAG, "GC Scan succeeded: $interpretedQuery")
            val current = weakRef.get() as Camera_activity?
            if (current != null) {
                val activity = ActivityUtils.findActivity(current)
                if (activity != null) {
                    // An empty query runs ActivityRunnable with 1 on the UI thread instead of
                    // starting the transition.
                    if (current.interpretedQuery.length > 0) {
                        // The resource flag picks the branch. When it is false, the crop
                        // transition is followed by CameraResultCallback with 1. When it is true,
                        // a new id such as SNAP- plus a random UUID is set between two logged
                        // session events, and the transition task itself is used.
                        val deferredTask = if (!current.resources.getBoolean(2130968579)) {
                            CropUtils.addContinuation(
                                current.cropControl.startTransitionTask(false),
                                Task.UI_THREAD_EXECUTOR,
                                CameraResultCallback(current, 1)
                            )
                        } else {
                            current.logSessionEvent("Go to solution")
                            current.sessionId = "SNAP-" + UUID.randomUUID()
                            current.logSessionEvent("Start session", "Android")
                            current.cropControl.startTransitionTask(false)
                        }
                        // In both branches CameraResultCallback with 0 runs last, after the
                        // deferred task finishes.
                        CropUtils.addContinuation(deferredTask, Task.UI_THREAD_EXECUTOR, CameraResultCallback(current, 0))
                    } else {
                        activity.runOnUiThread(ActivityRunnable(activity, 1))
                    }
                }
            }
        }
    }
}
