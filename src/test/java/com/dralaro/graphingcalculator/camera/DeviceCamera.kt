package com.dralaro.graphingcalculator.camera

import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowSurfaceView

/**
 * The device's camera for these tests: Robolectric's camera shadow, except that a picture is the
 * JPEG in [picture] (the shadow's own takePicture hands the app an empty array).
 */
@Implements(Camera::class)
class DeviceCamera : ShadowCamera() {
    @RealObject
    private lateinit var real: Camera

    @Implementation
    override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        shutter?.onShutter()
        // The shutter fires first, then the JPEG, both before takePicture returns; raw is never
        // called.
        jpeg?.onPictureTaken(picture, real)
    }

    companion object {
        /**
         * Shared by every camera and kept between tests; it stays empty until a test sets it.
         */
        var picture = ByteArray(0)
    }
}

/**
 * The device's preview surface for these tests: Robolectric's SurfaceView shadow gives a holder
 * without a surface, on which a preview never starts; this holder has one.
 */
@Implements(SurfaceView::class)
class DeviceSurfaceView : ShadowSurfaceView() {
    private val holder = Holder()

    @Implementation
    override fun getHolder(): SurfaceHolder = holder

    /**
     * The same holder getHolder returns, so callbacks driven through the shadow reach the view's
     * own holder.
     */
    override fun getFakeSurfaceHolder(): FakeSurfaceHolder = holder

    class Holder : FakeSurfaceHolder() {
        private val surface = Surface(SurfaceTexture(false))
        override fun getSurface(): Surface = surface
    }
}
