/*
 * Runs a camera screen that opens the first back-facing camera, shows its preview centred in a
 * container under a crop frame, and hands each captured picture to an OcrImageTask. openCamera
 * works out the preview rotation, builds the preview views with setupPreview, starts a logged
 * session under a random id and calls startCapture. stopCamera, called from onPause, releases the
 * camera and closes the session. cropAndEncode turns a bitmap into a rotated, cropped,
 * width-capped, grey JPEG. Flags such as isProcessing, canTakePicture and sessionId are shared
 * between these methods and the listener and runnable objects built with this activity.
 */
package com.dralaro.graphingcalculator.activities

import camera.scan.ScanResultListener
import app.install.ActivityUtils
import app.graph.GraphTouchListener
import app.tasks.CameraActionRunnable
import app.tasks.CameraClickListener
import app.tasks.DispatchRunnable
import app.tasks.FragmentGestureListener
import app.tasks.OcrImageTask
import app.tasks.PersistenceProvider
import capture.SolutionCallback
import app.tasks.ViewActionRunnable
import preview.CameraPreviewHost
import helpers.ButtonLabelHelper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.hardware.Camera
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.Gravity
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.model.CheckableImageView
import com.dralaro.graphingcalculator.model.CropController
import com.dralaro.graphingcalculator.model.CropView
import com.dralaro.graphingcalculator.model.MarshmallowPermissions
import com.dralaro.graphingcalculator.views.CameraPreview
import com.dralaro.symbolablibrary.models.Persistence
import com.dralaro.symbolablibrary.models.SolutionQuery
import com.dralaro.symbolablibrary.networking.LogActivityTypes
import com.dralaro.symbolablibrary.utils.LanguageSensitiveActivity
import bolts.Task
import java.io.ByteArrayOutputStream
import java.util.Date
import java.util.UUID
import logging.CrashlyticsLogger

/**
 * The activity is its own preview and picture callback, and it passes itself as host to the
 * CameraPreview it builds.
 */
class Camera_activity : LanguageSensitiveActivity(), Camera.PreviewCallback, Camera.PictureCallback, CameraPreviewHost {
    lateinit var loadingView: View
    var previewLayout: FrameLayout? = null
    var cameraPreview: CameraPreview? = null
    lateinit var bottomBar: View
    var camera: Camera? = null
    /**
     * Degrees from 0 to 359, set by openCamera from the sensor and display rotation. cropAndEncode
     * rotates the captured bitmap by this amount.
     */
    var previewRotation = 0
    lateinit var cameraContainer: FrameLayout
    lateinit var flashToggle: CheckableImageView
    var cameraOpened = false
    lateinit var layoutRoot: ViewGroup
    /**
     * Set before the no-camera finish so that the failure message and the finish happen only once.
     */
    var finishRequested = false
    lateinit var gestureDetector: GestureDetector
    lateinit var shutter: View
    var cameraStarting = false
    lateinit var cropControl: CropView
    lateinit var source: String
    var startTime: Long = 0

    var sessionActive = false
    /**
     * True from a successful openCamera until stopCamera.
     */
    var sessionOpen = false
    var sessionId = ""
    var incrementalOcrCount:Long = 0
    /**
     * Built on first access under a lock; openCamera is the first reader shown here.
     */
    val persistence: Persistence by lazy(LazyThreadSafetyMode.SYNCHRONIZED, PersistenceProvider(this, 0))
    /**
     * A new instance is made on each camera open, and stopCamera disables it.
     */
    var scanner: ScanResultListener? = null

    /**
     * A value of -1 means no resume is pending. onResume stores the current time, and
     * updateOverlay(false) acts only while this is positive, then sets it back to -1.
     */
    var resumeTime = -1L
    /**
     * When true, the next onResume clears it and does not open the camera.
     */
    var skipNextResume = false
    /**
     * Survives activity recreation through onSaveInstanceState and onCreate.
     */
    var lastLatex: String = ""

    // The shutter works while a camera is held, no capture is pending and no result is awaited.
    var canTakePicture = true
    val cameraReady: Boolean get() = camera != null
    /**
     * Mirrors the last value passed to showProgress.
     */
    var isProcessing = false
    var focusInProgress = false
    // The query read from the last scan; it goes back to the graph screen as its graph id.
    var interpretedQuery = ""


    /**
     * Wires views and listeners and restores lastLatex. It ends the activity early when the device
     * reports no camera, and also when the permission helper returns true.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)

        layoutRoot = findViewById(R.id.camera_root)
        cameraContainer = findViewById(R.id.camera_preview)

        val cancel = findViewById<View>(R.id.cancelbutton) as TextView
        val done = findViewById<View>(R.id.donebutton) as ImageView

        val scale = resources.displayMetrics.density
        loadingView = findViewById(R.id.loading_overlay)

        findViewById<View>(R.id.btn_close).setOnClickListener(CameraClickListener(this, 0))

        // Defaults to empty when the extra is absent; it is passed to the LeaveCamera log in
        // stopSession.
        source = intent.getStringExtra("SOURCE") ?: ""
        // stopSession measures the time spent on this screen from this moment.
        startTime = Date().time

        if (savedInstanceState != null && savedInstanceState.containsKey("LAST_PARSED_LATEX_KEY")) {
            lastLatex = savedInstanceState.getString("LAST_PARSED_LATEX_KEY") ?: ""
            if (ActivityUtils.findActivity(this) != null) {
                lastLatex.length
            }
        }
        cropControl = layoutRoot.findViewById<View>(R.id.camera_frame) as CropView
        val listener = SolutionCallback(this)

        CropController(cropControl, listener, cameraContainer)

        val listener2 = FragmentGestureListener(this)
        cameraContainer.setClickable(true)
        cameraContainer.setBackgroundColor(0xff000000.toInt())
        gestureDetector = GestureDetector(applicationContext, listener2)
        cameraContainer.setOnTouchListener(GraphTouchListener(2, this))
        // This path returns before shutter, flashToggle and bottomBar are assigned. These lateinit
        // fields stay unset, so code reached after this point must not read them.
        if (!packageManager.hasSystemFeature("android.hardware.camera")) {
            CrashlyticsLogger.log(FirebaseCrashlytics.getInstance(), Log.ERROR, TAG, "No camera available on this device!!")

            val message = getString(R.string.camera_not_available)

            if (!finishRequested) {
                finishRequested = true
                val activity = ActivityUtils.findActivity(this)
                if (activity != null) {

                    ButtonLabelHelper.fail(activity, message)
                }
                finish()
            }
            return
        }

        // A value of 0 is PERMISSION_GRANTED, so this branch runs only when camera access is not
        // yet granted.
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != 0) {
            val asked = MarshmallowPermissions.checkCameraPermission(this)
            if (asked) finish()
        }

        shutter = findViewById(R.id.shutter)
        shutter.setOnClickListener(CameraClickListener(this, 1))

        flashToggle = findViewById<View>(R.id.flash_toggle) as CheckableImageView
        flashToggle.setOnClickListener(CameraClickListener(this, 2))

        bottomBar = findViewById(R.id.bottom_bar)
    }

    /**
     * The cleanup runnable runs on AsyncTask's serial background executor after super.onDestroy
     * returns.
     */
    override fun onDestroy() {
        super.onDestroy()
        AsyncTask.execute(CameraActionRunnable(this, 1))
    }

    /**
     * Marks the session active and calls updateOverlay(false), which acts only while a resume is
     * pending. It queues a UI-thread runnable and returns the crop view's transition task, started
     * with false.
     */
    fun startCapture(): Task<*> {
        sessionActive = true

        updateOverlay(false)
        val activity = ActivityUtils.findActivity(this)
        activity?.runOnUiThread(CameraActionRunnable(this, 0))
        return cropControl.startTransitionTask(false)
    }

    // Re-arms the shutter after a scan ends; the task completes when the scanning line is hidden.
    fun resetCamera(): Task<*> {
        canTakePicture = true
        isProcessing = false
        return startCapture()
    }

    /**
     * isProcessing changes at once on the calling thread. The view change is posted to the UI
     * thread, so it may show a moment later.
     */
    fun showProgress(show: Boolean) {
        isProcessing = show
        ActivityUtils.findActivity(this)?.runOnUiThread(ViewActionRunnable(show, this))
    }

    /**
     * Hides the progress before re-arming, so isProcessing ends false and the shutter is usable
     * again.
     */
    fun handleCaptureError() {
        showProgress(false)
        resetCamera()
    }

    /**
     * The event is dropped when no session id is set. The solver is then opened with
     * interpretedQuery as user input and "camera" as the source.
     */
    fun openSolution(action: String) {
        logSessionEvent(action)
        GraphingCalculatorApp.instance.openInSolver(SolutionQuery.UserInput(interpretedQuery), this, "camera")
    }

    // The crop frame dims while a tap focus runs.
    fun updateFocusIndicator() {
        cropControl.alpha = if (focusInProgress) 0.5f else 1f
    }

    // The bottom bar grows to cover the band left below the centred preview.
    fun setActionBarHeight(previewHeight: Int) {
        // For example, a 1920-pixel root and a 1440-pixel preview leave a 240-pixel band. The bar
        // only grows to the band and never shrinks here.
        val band = (layoutRoot.height - previewHeight) / 2
        if (band > bottomBar.layoutParams.height) {
            bottomBar.layoutParams.height = band
            bottomBar.requestLayout()
        }
    }


    override fun onRequestPermissionsResult(i: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(i, permissions, grantResults)
        val activity = ActivityUtils.findActivity(this)
        // The permission arrays are handed to a runnable on the UI thread; the request code is not
        // passed on.
        activity?.runOnUiThread(DispatchRunnable(permissions, grantResults, this, 0))
    }

    override fun onPause() {
        // The camera is released before super.onPause. The reason string becomes the reason of the
        // "Stop session" event.
        stopCamera("Left camera page")
        super.onPause()
    }


    /**
     * Null data is ignored and leaves every flag as it was. Otherwise the OCR task runs on the
     * thread pool, so tasks from quick successive shots may overlap. The preview is restarted
     * because Android stops it after a picture is taken.
     */
    override fun onPictureTaken(bs: ByteArray?, camera: Camera?) {
        if (bs == null) return
        showProgress(true)
        cropControl.startTransitionTask(true)
        val task = OcrImageTask(this, bs)
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *arrayOfNulls<Void>(0))

        camera?.startPreview()
    }

    /**
     * Frames are not used; stopCamera also clears this callback before release.
     */
    override fun onPreviewFrame(bytes: ByteArray?, camera: Camera?) {}

    /**
     * Acts when start is true or a resume is pending. Trace: onResume calls it with true while
     * resumeTime is -1, posting the start view change. When openCamera then reaches startCapture,
     * the false call sees a positive resumeTime, resets it and posts the end change. Later
     * resetCamera calls do nothing here.
     */
    fun updateOverlay(start: Boolean) {
        if (resumeTime > 0 || start) {
            val now = System.currentTimeMillis()
            resumeTime = -1L
            val activity = ActivityUtils.findActivity(this)
            activity?.runOnUiThread(ViewActionRunnable(start, this))
            if (!start) {
                val preview = cameraPreview
                if (preview != null) {
                    // restart the pending focus callback
                    val handler = preview.focusHandler
                    // Removing before posting keeps a single pending copy of the focus runnable
                    // instead of queuing it twice.
                    handler.removeCallbacks(preview.tapFocusHelper)
                    handler.post(preview.tapFocusHelper)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        val decorView = ActivityUtils.findActivity(this)?.window?.decorView
        decorView?.systemUiVisibility = View.INVISIBLE

        if (skipNextResume) {
            skipNextResume = false
        } else if (camera == null) {
            // A camera still held was opened by the permission result that comes just before this
            // resume; opening it again would fail on a device and leave the spinner up.
            updateOverlay(true)
            // Stored after the updateOverlay(true) call so that the false call from startCapture
            // in openCamera finds a pending resume.
            resumeTime = System.currentTimeMillis()
            var activity = ActivityUtils.findActivity(this)
            if (activity != null) {
                // Without permission no camera is opened here.
                if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") == 0) {
                    openCamera()
                }
            }
        }
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // Stored under the key that onCreate reads back.
        savedInstanceState.putString("LAST_PARSED_LATEX_KEY", lastLatex)
        super.onSaveInstanceState(savedInstanceState)
    }

    /**
     * Walks the cameras and opens the first one whose facing is 0, the back camera. With no
     * cameras, or no back camera, it returns without one. Any RuntimeException, such as a camera
     * already in use, is logged and recorded and ends the search.
     */
    fun openCamera() {
        this.cameraStarting = true
        val numberOfCameras = Camera.getNumberOfCameras()
        if (numberOfCameras <= 0) {
            return
        }
        val cameraInfo = Camera.CameraInfo()
        var i = 0
        while (i < numberOfCameras) {
            try {
                Camera.getCameraInfo(i, cameraInfo)
                if (cameraInfo.facing == 0) {
                    camera = Camera.open(i)
                    var degrees = 0
                    val activity = ActivityUtils.findActivity(this)
                    if (activity != null) {
                        when (activity.windowManager.defaultDisplay.rotation) {
                            Surface.ROTATION_0 -> degrees = 0
                            Surface.ROTATION_90 -> degrees = 90
                            Surface.ROTATION_180 -> degrees = 180
                            Surface.ROTATION_270 -> degrees = 270
                        }

                        // combine the sensor orientation with the display rotation
                        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            degrees = (360 - (degrees + cameraInfo.orientation) % 360) % 360
                        }
                        else {
                            // Back camera case. A sensor orientation of 90 in portrait (display 0)
                            // gives (90 - 0 + 360) % 360 = 90. In landscape (display 90) it gives
                            // 0.
                            degrees = (cameraInfo.orientation - degrees + 360) % 360
                        }
                    }
                    previewRotation = degrees
                    scanner = ScanResultListener(this)
                    setupPreview()
                    // Read from persistence with a default of 0 when the key is unset.
                    incrementalOcrCount = persistence.getLongPreference("IncrementalOcrCount", 0L)
                    sessionOpen = true
                    sessionActive = true
                    // A non-empty id is what lets logSessionEvent post; stopSession clears it.
                    sessionId = "SNAP-" + UUID.randomUUID()
                    startCapture()

                    logSessionEvent("Start session", "Android")
                    return
                }
                i++
            } catch (eException: RuntimeException) {
                Log.e(TAG, "Error opening camera", eException)
                FirebaseCrashlytics.getInstance().recordException(eException)
                return
            }

        }
    }

    /**
     * Posts only while sessionId is non-empty, so calls before openCamera or after stopSession are
     * silently skipped.
     */
    fun logSessionEvent(action: String, reason: String = "") {
        if (this.sessionId.length > 0) {
            GraphingCalculatorApp.instance.networkClient.postOcrEvent(0, this.sessionId, action, reason)
        }
    }

    /**
     * The stop event is logged first, while the id is still set. Then LeaveCamera is logged with
     * milliseconds since onCreate (for example, 12000 for a 12-second stay), and the id is
     * cleared.
     */
    fun stopSession(reason: String) {
        logSessionEvent("Stop session", reason)
        val timeInCamera = Date().time - startTime
        GraphingCalculatorApp.instance.networkClient.logActivity(LogActivityTypes.GraphingCalculator, "LeaveCamera", this.source, "", timeInCamera)

        this.sessionId = ""
    }

    /**
     * Stopping the preview and clearing sessionOpen happen on every call. The rest runs only while
     * a camera is held, so repeated calls log "Stop session" once. The release goes through the
     * preview's camera reference, and the field is only set to null.
     */
    fun stopCamera(reason: String) {
        cameraPreview?.stopPreview()
        sessionOpen = false
        if (camera != null) {
            scanner?.enabled = false
            camera!!.setPreviewCallback(null)

            val cameraPreview = cameraPreview
            if (cameraPreview != null) {
                cameraPreview.camera?.release()
                cameraPreview.camera = null
            }
            camera = null

            stopSession(reason)

            previewLayout?.removeAllViews()
            cameraContainer.removeAllViews()
        }
    }

    /**
     * Does nothing when no activity is found. Both containers are emptied first, so a repeated
     * call replaces the preview instead of stacking a second one.
     */
    fun setupPreview() {

        val mActivity = ActivityUtils.findActivity(this) ?: return

        previewLayout?.removeAllViews()
        cameraContainer.removeAllViews()

        cameraPreview = CameraPreview(mActivity, camera, this, this)

        previewLayout = FrameLayout(mActivity)
        // -2 is WRAP_CONTENT, so the wrapper takes the preview's size and centres it in the
        // container.
        val layoutParams = FrameLayout.LayoutParams(-2, -2)
        layoutParams.gravity = Gravity.CENTER
        previewLayout?.layoutParams = layoutParams
        previewLayout?.setBackgroundColor(0x00000000)
        cameraContainer.setBackgroundColor(0x00000000)
        previewLayout?.addView(cameraPreview)

        cameraContainer.addView(previewLayout)

        var tempFlashMode = camera?.parameters?.flashMode
        // Android reports a null flash mode when flash is unsupported, so the toggle is hidden;
        // otherwise it is shown unchecked.
        if (tempFlashMode == null) {
            CrashlyticsLogger.log(FirebaseCrashlytics.getInstance(), Log.WARN, TAG, "Camera does not support flash.")
            flashToggle.visibility = View.GONE
        } else {
            flashToggle.visibility = View.VISIBLE
            flashToggle.setChecked(false)
        }
    }

    companion object {

        val TAG = Camera_activity::class.java.simpleName

        /**
         * Returns null when there is no preview view or it has no View parent; otherwise it
         * returns a JPEG of the framed area.
         */
        fun cropAndEncode(camera_activity:Camera_activity, byte_array: Bitmap): ByteArrayOutputStream? {
            var byte_stream: ByteArrayOutputStream? = null
            logMemory()
            val rotationMatrix = Matrix()
            rotationMatrix.postRotate(camera_activity.previewRotation.toFloat())

            // The rotated copy is created with filtering, and its width and height swap for 90 or
            // 270 degrees.
            val correctPreview = Bitmap.createBitmap(byte_array, 0, 0, byte_array.width, byte_array.height, rotationMatrix, true)
            logMemory()
            val mWidth = correctPreview.width
            val mHeight = correctPreview.height

            val cameraView = camera_activity.cameraPreview
            val viewWidth = cameraView?.width
            val viewHeight = cameraView?.height
            val centerRect = RectF(camera_activity.cropControl.left.toFloat(), camera_activity.cropControl.top.toFloat(), camera_activity.cropControl.right.toFloat(), camera_activity.cropControl.bottom.toFloat())

            // the inset is truncated to whole pixels
            val inset = camera_activity.resources.getDimension(R.dimen.camera_crop_inset).toInt().toFloat()
            centerRect.inset(inset, inset)

            val croppingView = cameraView

            val viewContainer = croppingView?.parent as? View
            if (croppingView != null && viewContainer != null) {
                // The frame's bounds are shifted by the preview container's offset, so they become
                // relative to the preview view before clipping to it.
                centerRect.offset(-viewContainer.left.toFloat(), -viewContainer.top.toFloat())
                val mapping = Matrix()
                val target = RectF(0f, 0f, croppingView.width.toFloat(), croppingView.height.toFloat())
                val source = RectF(0f, 0f, correctPreview.width.toFloat(), correctPreview.height.toFloat())
                centerRect.intersect(target)

                // map the crop frame from view coordinates into bitmap coordinates
                mapping.setRectToRect(target, source, Matrix.ScaleToFit.CENTER)
                mapping.mapRect(centerRect)
                val rect = Rect()
                centerRect.roundOut(rect)

                var cropped = Bitmap.createBitmap(correctPreview, rect.left,
                        rect.top,
                        rect.width(),
                        rect.height())


                if (cropped != null) {
                    // A 1252-pixel-wide crop scales by 800/1252, about 0.639, to 800 wide, with
                    // its height scaled equally. Crops 800 wide or narrower are kept as they are.
                    if (cropped.width > 800) {
                        val maxScale = 800f / cropped.width
                        val m = Matrix()
                        m.postScale(maxScale, maxScale)
                        cropped = Bitmap.createBitmap(cropped, 0, 0, cropped.width, cropped.height, m, true)
                    }
                    val blackantWhite = Bitmap.createBitmap(cropped.width, cropped.height, Bitmap.Config.ARGB_8888)
                    var c = Canvas(blackantWhite)
                    val paint = Paint()
                    var ma = ColorMatrix()
                    // Zero saturation draws a grey copy into a new ARGB_8888 bitmap, which then
                    // replaces the colour crop.
                    ma.setSaturation(0f)
                    paint.colorFilter = ColorMatrixColorFilter(ma)
                    c.drawBitmap(cropped, 0f, 0f, paint)

                    cropped = blackantWhite
                    logMemory()
                    byte_stream = ByteArrayOutputStream()
                    // Quality 85 on a scale of 0 to 100; the stream holding the bytes is what the
                    // method returns.
                    cropped.compress(Bitmap.CompressFormat.JPEG, 85, byte_stream)
                    logMemory()
                }
            }
            return byte_stream
        }

        // reads the runtime memory figures without reporting them
        fun logMemory() {
            var rt = Runtime.getRuntime()
            rt.totalMemory()
            rt.freeMemory()
            rt.maxMemory()
        }
    }

}
