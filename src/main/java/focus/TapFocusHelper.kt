package focus

import android.hardware.Camera
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.graphingcalculator.views.CameraPreview

/**
 * Posted on the preview's focus handler: runs one auto-focus pass; CameraPreview.onAutoFocus
 * ends it and goes back to continuous focus.
 */
class TapFocusHelper(@JvmField val preview: CameraPreview) : Runnable {
    override fun run() {
        val camera = preview.camera ?: return
        // With no camera, no running preview, or no auto-focus support, the posted run does
        // nothing.
        if (!preview.previewing || !preview.autoFocusSupported) return
        try {
            camera.cancelAutoFocus()
            val params = camera.parameters
            params.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
            camera.parameters = params
            preview.setFocusInProgress(true)
            camera.autoFocus(preview)
        } catch (e: RuntimeException) {
            // If any camera call fails, the flag is cleared, because no focus callback will come
            // to clear it.
            preview.setFocusInProgress(false)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
