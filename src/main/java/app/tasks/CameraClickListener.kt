/*
 * Handles clicks on the camera screen, choosing an action by the direction fixed at construction.
 * Direction 0 closes the activity. Direction 1 starts a capture by posting CameraActionRunnable
 * steps to the UI thread. Any other value toggles the flash. Every action reads or writes state
 * held on the shared Camera_activity.
 */
package app.tasks

import android.hardware.Camera
import android.util.Log
import android.view.View
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.graphingcalculator.activities.Camera_activity
import app.install.ActivityUtils
import logging.CrashlyticsLogger

/**
 * Click listener of the camera screen: closes it, takes a picture or toggles the flash,
 * depending on [direction].
 *
 * @param activity Reference to the activity instance that contains related views.
 * @param direction Selects the action.
 */
class CameraClickListener(activity: Camera_activity, direction: Int) : View.OnClickListener {

    @JvmField
    val activity: Camera_activity = activity
    @JvmField
    val direction: Int = direction

    override fun onClick(v: View?) {
        when (direction) {
            0 -> {
                activity.finish()
            }
            1 -> {
                // These are the same three conditions that CameraActionRunnable flag 0 uses to
                // enable the shutter, so a click only captures when the button would be enabled.
                if (activity.canTakePicture && activity.cameraReady && !activity.isProcessing) {
                    // This is cleared before posting so that a second click cannot start another
                    // capture, and so that the shutter refresh posted next sees the button as
                    // disabled.
                    activity.canTakePicture = false
                    ActivityUtils.findActivity(activity)?.runOnUiThread(CameraActionRunnable(activity, 0))

                    try {
                        // Flag 2 calls takePicture with the activity as the picture callback. It
                        // is posted after the shutter refresh so that the button is disabled
                        // first.
                        ActivityUtils.findActivity(activity)?.runOnUiThread(CameraActionRunnable(activity, 2))
                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
            }
            else -> {
                if (activity.cameraReady) {
                    try {
                        val p: Camera.Parameters? = activity.camera?.parameters

                        if (p != null) {
                            val flashMode = p.flashMode

                            if (flashMode == null) {
                                CrashlyticsLogger.log(
                                    FirebaseCrashlytics.getInstance(),
                                    5,
                                    Camera_activity.TAG,
                                    "Camera does not support flash."
                                )
                            } else {

                                // Any mode other than torch, such as off or auto, switches to
                                // torch, so a flash set to auto is turned on by the first click.
                                when (flashMode) {
                                    "torch" -> {
                                        p.flashMode = "off"
                                        activity.flashToggle.isChecked = false
                                        activity.logSessionEvent("LightOff", "")
                                    }
                                    else -> {
                                        p.flashMode = "torch"
                                        activity.flashToggle.isChecked = true
                                        activity.logSessionEvent("LightOn", "")
                                    }
                                }

                                // Changes to the parameters take effect only when they are written
                                // back to the camera; editing the object alone changes nothing.
                                activity.camera?.parameters = p;
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        Log.e(Camera_activity.TAG, "Failed to get or set camera parameters for flash", e)
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
            }
        }
    }
}
