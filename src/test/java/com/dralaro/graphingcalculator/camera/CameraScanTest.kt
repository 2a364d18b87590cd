/*
 * Checks the camera scan end to end under Robolectric: permission handling, torch, tap focus, the
 * shutter's upload and result, OCR and network error messages, session logging, and cropping of
 * the sensor picture. Every scan opens from a GraphScreen through tapCameraButton. It builds that
 * screen once per test and keeps the intent it launched in launch. openCamera grants the
 * permission, starts Camera_activity with that intent and raises the preview surface so the camera
 * can preview. Background uploads and logs are awaited with idleUntil, which names what it waits
 * for.
 */
package com.dralaro.graphingcalculator.camera

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.hardware.Camera
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.network.tasks.LatexUploadTask
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.activities.Camera_activity
import com.dralaro.graphingcalculator.activities.MainActivity
import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.graphingcalculator.graph.GraphScreen
import com.dralaro.graphingcalculator.graph.RecordingWebView
import com.dralaro.symbolablibrary.ui.views.Server
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowToast
import standin.StandIn
import standin.waitUntil
import java.io.ByteArrayOutputStream
import java.time.Duration
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * The camera scan, opened from the graph screen's camera button. Robolectric's camera
 * shadow is the device (a back camera mounted at 90 degrees, see DeviceCamera); the OCR engine
 * and the log endpoints are the server stand-in's.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [DeviceCamera::class, DeviceSurfaceView::class, RecordingWebView::class])
class CameraScanTest {
    @get:Rule
    val standIn = StandIn()
    /**
     * The server of the StandIn rule, where the tests read back the log requests the app sent.
     */
    private val server get() = standIn.server

    /** The shadow keeps its cameras across tests; later test classes start with none. */
    @After
    fun removeCamera() = ShadowCamera.clearCameraInfo()

    /**
     * Camera id 0 faces back with orientation 90, so the sensor sees the scene turned a quarter;
     * sensorPicture builds test pictures to match.
     */
    @Before
    fun backCamera() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
    }

    /**
     * Set by the first tapCameraButton of a test, so a test that taps twice reuses the same graph
     * screen and main activity.
     */
    private lateinit var graph: GraphScreen
    private val main: MainActivity get() = graph.main
    private lateinit var launch: Intent
    private val home: HomeFragment get() = graph.home

    /**
     * Runs the main looper's tasks due within the next 100 ms of its clock, enough for posted UI
     * steps; work on other threads needs idleUntil.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun idleUntil(what: String, done: () -> Boolean) = waitUntil(what, Duration.ofMillis(100), 10_000, done)

    /** The graph screen's camera button; the intent it launches through cameraLauncher. */
    private fun tapCameraButton(): Intent {
        if (!::graph.isInitialized) {
            graph = GraphScreen()
            // Declared once, together with the screen, so the camera button's launch sees a device
            // that reports a camera.
            shadowOf(main.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
            idle()
        }
        home.requireView().findViewById<View>(R.id.home_camera_button).performClick()
        idle()
        // The intent is kept so the scan's result can be delivered back to main against the launch
        // it answers.
        launch = shadowOf(main).nextStartedActivityForResult.intent
        return launch
    }

    /** Opens the camera screen from the graph screen, with the permission already granted, and brings up its preview surface. */
    private fun openCamera(): ActivityController<Camera_activity> {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // The permission is granted before the build, so the screen starts with it already in
        // place, unlike the denied case below.
        val screen = Robolectric.buildActivity(Camera_activity::class.java, tapCameraButton()).setup()
        idle()
        showSurface(screen.get())
        return screen
    }

    private fun showSurface(camera: Camera_activity) {
        val preview = camera.cameraPreview!!
        // The preview surface reports a change only when told, so one is emitted at the preview's
        // measured size; after this the camera is previewing.
        Shadow.extract<DeviceSurfaceView>(preview).fakeSurfaceHolder.emitSurfaceChanged(0, preview.width, preview.height)
        idle()
    }

    private fun deviceOf(camera: Camera_activity): ShadowCamera = Shadow.extract(camera.camera)

    private fun tap(view: View) {
        val now = SystemClock.uptimeMillis()
        // Down, then up 50 ms later at the same point (50, 50): a short tap, not a long press or a
        // drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50f, 50f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50f, 50f, 0))
        idle()
    }

    /** A JPEG as the sensor takes it: the scene the user sees, turned back by the camera's mounting. */
    private fun sensorPicture(scene: Bitmap): ByteArray {
        // Turning the scene by -90 degrees undoes the 90 degree mounting, so a 480 by 640 scene
        // becomes a 640 by 480 sensor picture; quality 100 keeps JPEG loss small for the colour
        // checks.
        val sensor = Bitmap.createBitmap(scene, 0, 0, scene.width, scene.height, Matrix().apply { postRotate(-90f) }, false)
        return ByteArrayOutputStream().also { sensor.compress(Bitmap.CompressFormat.JPEG, 100, it) }.toByteArray()
    }

    /** The crop box (the frame less its inset), in the preview view's coordinates. */
    private fun cropBoxInPreview(camera: Camera_activity): Rect {
        // The control's bounds, less camera_crop_inset on every side, shifted by the preview
        // frame's left and top: a control at (40, 100, 440, 300) with inset 10 and frame at (0,
        // 20) gives (50, 90, 430, 270).
        val box = Rect(camera.cropControl.left, camera.cropControl.top, camera.cropControl.right, camera.cropControl.bottom)
        val inset = camera.resources.getDimensionPixelSize(R.dimen.camera_crop_inset)
        box.inset(inset, inset)
        val frame = camera.cameraPreview!!.parent as View
        box.offset(-frame.left, -frame.top)
        return box
    }

    @Test
    fun permissionIsAskedDenialClosesGrantStartsPreview() {
        // Without a grant the screen asks for CAMERA alone; a denial finishes it before any camera
        // is opened.
        val denied = Robolectric.buildActivity(Camera_activity::class.java, tapCameraButton()).setup().get()
        val asked = shadowOf(denied).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        denied.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        assertTrue(denied.isFinishing)
        assertNull(denied.camera)

        val screen = Robolectric.buildActivity(Camera_activity::class.java, tapCameraButton()).setup()
        val granted = screen.get()
        val request = shadowOf(granted).lastRequestedPermission
        // The permission dialog pauses the screen, which hears the answer before it resumes.
        screen.pause()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        granted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The camera opens in the permission callback itself, and the resume that follows must
        // keep that same instance rather than open another.
        val opened = granted.camera
        screen.resume()
        idle()
        showSurface(granted)
        assertNotNull(opened)
        assertSame(opened, granted.camera)
        assertTrue(deviceOf(granted).isPreviewing)
        assertEquals(View.GONE, granted.loadingView.visibility)
    }

    @Test
    fun flashTogglesTheTorchTapFocusesAndCloseLeaves() {
        val camera = openCamera().get()
        val flash = camera.findViewById<View>(R.id.flash_toggle)
        flash.performClick()
        // Each click switches between torch and off, and the toggle's checked state must follow
        // the camera's flash mode.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.camera!!.parameters.flashMode)
        assertTrue(camera.flashToggle.isChecked)
        flash.performClick()
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.camera!!.parameters.flashMode)
        assertFalse(camera.flashToggle.isChecked)

        // A tap on the container starts one auto-focus pass, during which the crop control is
        // dimmed to half alpha; it returns to full once the auto-focus callback reports.
        tap(camera.cameraContainer)
        val device = deviceOf(camera)
        assertTrue(device.hasRequestedAutoFocus())
        assertEquals(0.5f, camera.cropControl.alpha)
        device.invokeAutoFocusCallback(true, camera.camera)
        idle()
        assertEquals(1f, camera.cropControl.alpha)

        camera.findViewById<View>(R.id.btn_close).performClick()
        assertTrue(camera.isFinishing)
    }

    @Test
    fun shutterScansTheCropBoxAndTheReadingGoesBackToTheGraph() {
        val camera = openCamera().get()
        DeviceCamera.picture = sensorPicture(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) })
        camera.shutter.performClick()
        // The shutter disables itself as soon as it is pressed; the screen finishing marks the
        // scan's result as set.
        assertFalse(camera.shutter.isEnabled)
        idleUntil("the scan's result") { camera.isFinishing }

        val result = shadowOf(camera).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        // The reading comes back under GRAPH_REMOTE_ID_EXTRA_CAMERA and is handed to main with the
        // original launch intent, as a real result would be.
        val reading = result.getStringExtra("GRAPH_REMOTE_ID_EXTRA_CAMERA")!!
        assertTrue(reading, reading.contains("x^{2}"))
        shadowOf(main).receiveResult(launch, shadowOf(camera).resultCode, result)
        idle()
        // The graph is cleared, then the page draws the reading as the graph's function.
        graph.answerAll(graph.graphPage, "clearGraph", "true")
        // The reading is quoted into a loadGraphFromFunctions call, which must be the last script
        // the page ran.
        assertEquals("loadGraphFromFunctions(\"$reading\");", graph.scripts(graph.graphPage).last())
    }

    @Test
    fun ocrFailureAndNetworkErrorShowTheirMessages() {
        val camera = openCamera().get()
        // The upload the shutter starts, with an image the OCR engine can't read, while the
        // scanning line runs as the shutter shows it (the app's own JPEGs always read).
        camera.cropControl.startTransitionTask(true)
        val client = GraphingCalculatorApp.instance.networkClient
        // The empty ByteArrayOutputStream is the image the OCR engine cannot read; the task
        // reports to camera.scanner.
        LatexUploadTask(client, Server.OcrProduction.url, camera.sessionId, 1, ByteArrayOutputStream(), camera.scanner!!)
            .executeOnExecutor(client.importantExecutor.executor)
        idleUntil("the OCR failure's message") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("No image was received. Please try again.", ShadowToast.getTextOfLatestToast())

        // Cleared so the next wait sees only the network error's toast, not the OCR one left from
        // above.
        ShadowToast.reset()
        // While offline the shutter's upload cannot connect; the screen shows the internet message
        // and enables the shutter again for another try.
        standIn.offline {
            DeviceCamera.picture = sensorPicture(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888))
            camera.shutter.performClick()
            idleUntil("the network error's message") { ShadowToast.getTextOfLatestToast() != null }
        }
        assertEquals(camera.getString(R.string.please_check_your_internet_connection_and_try_again), ShadowToast.getTextOfLatestToast())
        assertTrue(camera.shutter.isEnabled)
    }

    @Test
    fun sessionEventsAreLoggedToTheServer() {
        // Counts taken before opening, so the last check looks for exactly one more EnterCamera
        // and LeaveCamera each.
        fun visits(action: String) = server.logs("/detailedLog").count { it.containsValue(action) }
        val entered = visits("EnterCamera")
        val left = visits("LeaveCamera")
        val screen = openCamera()
        val first = screen.get().sessionId
        // Leaving the camera screen ends its session; coming back starts another.
        screen.pause().resume()
        idle()
        val second = screen.get().sessionId
        // Events of one session as action/info pairs, kept in a set so a repeated log does not
        // change the size.
        fun events(session: String) = server.logs("/logCamera").filter { it["cameraSessionId"] == session }.map { it["action"] + "/" + it["info"] }.toSet()
        // The first session needs its start and its stop; the second needs only its start, since
        // the screen is still open.
        idleUntil("the camera events") { events(first).size == 2 && events(second).size == 1 }
        assertEquals(setOf("Start session/Android", "Stop session/Left camera page"), events(first))
        assertEquals(setOf("Start session/Android"), events(second))
        idleUntil("the camera page's visit") { visits("EnterCamera") == entered + 1 && visits("LeaveCamera") == left + 1 }
    }

    @Test
    fun cropIsTheInsetBoxOnTheUprightPictureInGreyJpeg() {
        val camera = openCamera().get()
        val preview = camera.cameraPreview!!
        // The scene as the user sees it: red under the crop box, white around it.
        val scene = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        // Scene pixels per preview pixel: with a preview 240 wide, 480 / 240 gives 2, so a box
        // edge at 50 in the preview lies at 100 in the scene.
        val scale = scene.width / preview.width.toFloat()
        val box = cropBoxInPreview(camera)
        val expected = Rect((box.left * scale).roundToInt(), (box.top * scale).roundToInt(), (box.right * scale).roundToInt(), (box.bottom * scale).roundToInt())
        Canvas(scene).drawRect(expected, Paint().apply { color = Color.RED })
        // Decoded back from JPEG so cropAndEncode gets the rotated sensor picture as the shutter
        // would deliver it.
        val picture = sensorPicture(scene).let { BitmapFactory.decodeByteArray(it, 0, it.size) }

        val jpeg = Camera_activity.cropAndEncode(camera, picture)!!.toByteArray()
        // Every JPEG file starts with 0xFF 0xD8, the start-of-image marker, followed by the next
        // marker's 0xFF.
        assertEquals(listOf(0xFF, 0xD8, 0xFF), jpeg.take(3).map { it.toInt() and 0xFF })
        val crop = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
        // Two pixels of slack allow for rounding when box edges are scaled.
        assertTrue("${crop.width}x${crop.height} for $expected", abs(crop.width - expected.width()) <= 2 && abs(crop.height - expected.height()) <= 2)
        // Red in grey (its luminance, about 54), up to the crop's edges.
        for ((x, y) in listOf(2 to 2, crop.width - 3 to 2, 2 to crop.height - 3, crop.width - 3 to crop.height - 3, crop.width / 2 to crop.height / 2)) {
            val pixel = crop.getPixel(x, y)
            // A grey pixel has equal red, green and blue, so red alone gives its level; 40 to 70
            // and a spread of 3 allow for JPEG loss near the edges.
            val grey = Color.red(pixel)
            assertTrue("pixel ($x,$y) ${Integer.toHexString(pixel)}", grey in 40..70 && abs(Color.green(pixel) - grey) <= 3 && abs(Color.blue(pixel) - grey) <= 3)
        }
    }

    @Test
    fun aCropWiderThan800PixelsIsScaledTo800KeepingItsShape() {
        val camera = openCamera().get()
        val box = cropBoxInPreview(camera)
        // A sensor picture large enough that the box covers more than 800 of its pixels.
        val picture = Bitmap.createBitmap(3200, 2400, Bitmap.Config.ARGB_8888)
        val jpeg = Camera_activity.cropAndEncode(camera, picture)!!.toByteArray()
        val crop = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
        assertEquals(800, crop.width)
        // The height keeps the box's shape: a 400 by 100 box must give 800 by 200.
        assertTrue("${crop.height} for $box", abs(crop.height - box.height() * 800f / box.width()) <= 2)
    }
}
