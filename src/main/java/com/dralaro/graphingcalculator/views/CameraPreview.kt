/*
 * SurfaceView that shows a camera preview from the legacy android.hardware.Camera API, resized to
 * the preview's aspect ratio. Surface events drive it. surfaceChanged stops any running preview
 * and reattaches the frame callback. It then calls configureCamera, which picks sizes, focus and
 * scene settings and resizes the view, and finally binds the holder and starts the preview. The
 * layoutPending flag, shared by configureCamera and surfaceChanged, skips the second
 * reconfiguration that the resize would otherwise trigger. Focus progress is mirrored into the
 * host activity, and each autofocus result switches the camera back to continuous focus.
 */
package com.dralaro.graphingcalculator.views

import app.install.ActivityUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.graphingcalculator.activities.Camera_activity
import focus.TapFocusHelper
import preview.CameraPreviewHost
import android.content.Context
import android.graphics.Point
import android.hardware.Camera
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.WindowManager
import kotlin.math.abs

class CameraPreview(context: Context) : SurfaceView(context), SurfaceHolder.Callback, Camera.AutoFocusCallback
{
    // The primary constructor, with its property initializers and init block, runs before these
    // assignments. So camera, previewCallback and callback are still null while init executes.
    constructor(context: Context, camera: Camera?, previewCallback: Camera.PreviewCallback?, callback: CameraPreviewHost?) : this(context)
    {
        this.camera = camera
        this.previewCallback = previewCallback
        this.callback = callback
    }
    companion object
    {
    }

    var camera: Camera? = null
    private var previewCallback: Camera.PreviewCallback? = null
    private var callback: CameraPreviewHost? = null
    // Set to true only by configureCamera when auto focus mode is listed. It is never reset to
    // false here.
    var autoFocusSupported = false
    // Becomes true only after startPreview returns in surfaceChanged. stopPreview clears it first.
    var previewing = false
    private var focusInProgress = false
    val tapFocusHelper: TapFocusHelper
    private var layoutPending = false
    // Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
    // that constructs this view.
    val focusHandler = android.os.Handler()

    // The callback is cast to Camera_activity, so any other CameraPreviewHost makes this throw. The
    // indicator update is posted to the UI thread because autofocus callbacks can arrive on other
    // threads.
    fun setFocusInProgress(boolean: Boolean)
    {
        this.focusInProgress = boolean
        callback?.let {
            val cameraActivity = it as Camera_activity
            cameraActivity.focusInProgress = boolean
            ActivityUtils.findActivity(cameraActivity)?.runOnUiThread { cameraActivity.updateFocusIndicator() }
        }
    }

    private fun getDisplayOrientation(): Int
    {
        val info = Camera.CameraInfo()
        var degrees = 0

        // Always reads the info of camera id 0, whichever Camera object was passed in.
        Camera.getCameraInfo(0, info)

        val winManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        val rotation = winManager.defaultDisplay.rotation

        degrees = when (rotation)
        {
            Surface.ROTATION_0 -> 0
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }

        // Example for a back camera mounted at 90 with the display at ROTATION_90: (90 - 90 + 360)
        // % 360 = 0. A front camera at 270 with ROTATION_0 gives (360 - 270) % 360 = 90, which
        // compensates for mirroring.
        return if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) (360 - (info.orientation + degrees) % 360) % 360
        else (info.orientation - degrees + 360) % 360
    }

    init
    {
        // Registering here lets surfaceChanged drive every preview start and restart.
        holder.addCallback(this)
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        tapFocusHelper = TapFocusHelper(this)
    }

    private fun getOptimalImageSize(): Camera.Size?
    {
        if (camera == null)
        {
            Log.e("CameraPreview", "Camera is null 1")
            return null
        }

        // Picture size uses the same aspect-and-height rule as the preview size, against the
        // current view size.
        return chooseOptimalSize(camera?.parameters?.supportedPictureSizes)
    }

    private fun getOptimalPreviewSize(): Camera.Size?
    {
        if (camera == null)
        {
            Log.e("CameraPreview", "Camera is null 3")
            return null
        }

        return chooseOptimalSize(camera?.parameters?.supportedPreviewSizes)
    }

    // The view size is normalised to landscape first. Example: a 1080x1920 view becomes 1920x1080
    // with ratio 1.778. A 640x480 size (ratio 1.333) is rejected by the 0.2 tolerance. Between
    // 1280x720 (height delta 360) and 1920x1080 (delta 0), 1920x1080 wins. Because the comparison
    // is strict, ties keep the earlier size. With a 0x0 view the ratio is NaN, so the tolerance
    // test is never true and the smallest height wins.
    fun chooseOptimalSize(sizes: List<Camera.Size>?): Camera.Size?
    {
        var screenWidth = width
        var screenHeight = height

        if (screenWidth <= screenHeight)
        {
            val x = screenWidth
            screenWidth = screenHeight
            screenHeight = x
        }

        val screenAspectRatio = screenWidth.toDouble() / screenHeight

        // A null list logs and returns null. An empty list also yields null, because neither pass
        // finds a match.
        val supportedSizes = sizes ?: run {
            Log.e("CameraPreview", "Camera is null 2"); return null
        }

        var bestMatch: Camera.Size? = null
        var minDelta = Double.MAX_VALUE

        for (s in supportedSizes)
        {
            val supportedRatio = s.width.toDouble() / s.height
            if (abs(supportedRatio - screenAspectRatio) > 0.2) continue
            if (abs(s.height - screenHeight).toDouble() < minDelta)
            {
                bestMatch = s
                minDelta = abs(s.height - screenHeight).toDouble()
            }
        }

        // Fallback used when no size is within the ratio tolerance. It ignores aspect and takes
        // the height closest to the view's shorter side.
        if (bestMatch == null)
        {
            minDelta = Double.MAX_VALUE
            for (s in supportedSizes)
            {
                if (abs(s.height - screenHeight).toDouble() < minDelta)
                {
                    bestMatch = s
                    minDelta = abs(s.height - screenHeight).toDouble()
                }
            }
        }

        return bestMatch
    }

    // At display orientation 90 or 270 the width and height are swapped before being applied.
    // Either way, the host's action bar height receives the final layout height on the UI thread.
    private fun updateLayoutSize(width: Int, height: Int)
    {
        val layoutParams = layoutParams

        when (getDisplayOrientation() % 180)
        {
            0 ->
            {
                layoutParams.width = width
                layoutParams.height = height

                callback?.let {
                    val cameraActivity = it as Camera_activity
                    ActivityUtils.findActivity(cameraActivity)?.runOnUiThread { cameraActivity.setActionBarHeight(height) }
                }
            }
            else ->
            {
                layoutParams.width = height
                layoutParams.height = width

                callback?.let {
                    val cameraActivity = it as Camera_activity
                    ActivityUtils.findActivity(cameraActivity)?.runOnUiThread { cameraActivity.setActionBarHeight(width) }
                }
            }
        }

        setLayoutParams(layoutParams)
    }

    // Returns false, without changing anything, when no preview size is found or the parameters
    // can't be read. Otherwise it applies every setting in a single setParameters call, then
    // resizes the view.
    fun configureCamera(): Boolean
    {
        val optimalPreviewSize = getOptimalPreviewSize()
        if (optimalPreviewSize == null)
        {
            return false
        }

        val parametersCamera = camera?.parameters ?: return false
        parametersCamera.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height)

        val focusModes = parametersCamera.supportedFocusModes

        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
        {
            parametersCamera.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE

        }

        // Only records whether auto focus is available. The focus mode itself is set to continuous
        // picture, and only when that mode exists.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
        {
            autoFocusSupported = true
        }
        if (parametersCamera.maxNumFocusAreas > 0)
        {
            // Camera focus coordinates span -1000 to 1000 on each axis, so this is a centred
            // square 100 units wide, with the maximum weight of 1000.
            val rect = android.graphics.Rect(-50, -50, 50, 50)
            val area = Camera.Area(rect, 1000)
            parametersCamera.focusAreas = listOf(area)
        }

        // set JPEG quality 100%
        parametersCamera.jpegQuality = 100
        parametersCamera.whiteBalance = Camera.Parameters.WHITE_BALANCE_AUTO

        var list_scenemode: List<String>? = parametersCamera.supportedSceneModes
        if (list_scenemode == null)
            list_scenemode = emptyList()


        val list_scenemode_str = list_scenemode.joinToString(", ")
        if (list_scenemode.contains(Camera.Parameters.SCENE_MODE_BARCODE))
        {
            parametersCamera.sceneMode = Camera.Parameters.SCENE_MODE_BARCODE

        }
        val optimalImageSize = getOptimalImageSize()
        if (optimalImageSize != null)
        {
            parametersCamera.setPictureSize(optimalImageSize.width, optimalImageSize.height)
        }
        // setParameters can throw when the device rejects a value. surfaceChanged catches that and
        // leaves the preview stopped.
        camera?.parameters = parametersCamera
        var screenSize = Point(width, height)
        if (getDisplayOrientation() % 180 != 0) screenSize = Point(screenSize.y, screenSize.x)

        // Example: a 1080x1920 view at orientation 90 becomes 1920x1080 (ratio 1.778). With a
        // 1280x960 preview (ratio 1.333), the layout is 1440x1080. updateLayoutSize swaps this
        // back to a 1080-wide, 1440-high view.
        val previewAspectRatio = optimalPreviewSize.width.toFloat() / optimalPreviewSize.height
        // Set before the resize, only when the size actually changes, so the surfaceChanged call
        // caused by the resize returns early instead of restarting the preview.
        val layoutSize = if ((screenSize.x.toFloat() / screenSize.y.toFloat()) > previewAspectRatio) Point((screenSize.y * previewAspectRatio).toInt(), screenSize.y)
        else Point(screenSize.x, (screenSize.x.toFloat() / previewAspectRatio).toInt())
        layoutPending = layoutSize != screenSize
        updateLayoutSize(layoutSize.x, layoutSize.y)
        return true
    }

    // Removes the holder callback as well, so no surface events arrive until surfaceChanged
    // re-adds it. Errors from the camera are logged and reported, not rethrown.
    fun stopPreview()
    {
        previewing = false
        getHolder()?.removeCallback(this)

        try
        {
            camera?.stopPreview()
        }
        catch (e: Exception)
        {
            Log.e("CameraPreview", "Error stopping camera preview", e)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    // Runs whether or not focusing succeeded. The camera argument shadows the property. Continuous
    // picture focus is restored before autofocus is cancelled and the in-progress flag is cleared.
    override fun onAutoFocus(success: Boolean, camera: Camera)
    {
        val params = camera.parameters
        if (params.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
        {
            params.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            camera.parameters = params
        }

        camera.cancelAutoFocus()
        setFocusInProgress(false);
    }

    override fun surfaceChanged(surfaceHolder: SurfaceHolder, format: Int, width: Int, height: Int)
    {
        if (surfaceHolder.surface == null) return

        // the change caused by our own layout resize needs no reconfiguration
        if (layoutPending)
        {
            layoutPending = false
            return
        }

        // The preview is stopped first so that settings such as the preview size can be changed
        // before it restarts.
        stopPreview()
        // Set before startPreview so that frames from the restarted preview reach previewCallback.
        camera?.setPreviewCallback(previewCallback)

        if (camera != null)
        {
            try
            {
                holder.addCallback(this)
                // If configuration fails, the preview stays stopped and previewing stays false.
                // The holder callback has been re-added, though, so the next surface change tries
                // again.
                if (configureCamera())
                {
                    camera?.setPreviewDisplay(holder)
                    camera?.setDisplayOrientation(getDisplayOrientation())
                    camera?.startPreview()
                    previewing = true
                }
            }
            catch (e: Exception)
            {
                Log.e("CameraPreview", "Error showing camera preview", e)
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }

    }

    // Left empty because a surfaceChanged call follows creation and does all the setup.
    override fun surfaceCreated(surfaceHolder: SurfaceHolder)
    {}

    override fun surfaceDestroyed(surfaceHolder: SurfaceHolder)
    {
        // Only stops the preview and unregisters the callback. The camera is not released here.
        stopPreview()
    }

}
