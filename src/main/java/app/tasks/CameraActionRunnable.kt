package app.tasks

import com.dralaro.graphingcalculator.activities.Camera_activity

/**
 * Runnable that updates the shutter button, releases the camera or takes a picture,
 * depending on [fieldVisible].
 *
 * @param instance A reference to related [Camera_activity] instance.
 * @param fieldVisible Determines action.
 */
class CameraActionRunnable(@JvmField val instance: Camera_activity, @JvmField val fieldVisible: Int) :
    Runnable {
    override fun run() {
        when (fieldVisible) {
            0 -> {
                // Same three conditions that CameraClickListener checks before taking a picture.
                instance.shutter.isEnabled =
                    instance.canTakePicture && instance.cameraReady && !instance.isProcessing
            }

            1 -> {
                // A null camera makes both camera branches do nothing.
                instance.camera?.release()
            }

            else -> {
                // instance receives the JPEG callback; shutter and raw callbacks are null.
                instance.camera?.takePicture(null, null, instance)
            }
        }
    }
}
