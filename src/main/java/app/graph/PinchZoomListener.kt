/*
 * Turns each pinch-scale callback into a ZoomEvent pushed to the fragment's zoomEvents stream,
 * carrying the scale ratio and focus point of that step.
 */
package app.graph

import android.graphics.PointF
import android.view.ScaleGestureDetector

import com.dralaro.graphingcalculator.fragments.HomeFragment

class PinchZoomListener(val fragment: HomeFragment) : ScaleGestureDetector.SimpleOnScaleGestureListener() {

    var scaleFactor = 1.0f
    /** Set by GraphTouchListener while a pinch is in progress. */
    var isScaling = false
    var focusX : Float = 0f
    var focusY : Float = 0f

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        scaleFactor *= detector.scaleFactor
        focusX = detector.focusX
        focusY = detector.focusY
        fragment.zoomEvents.onNext(ZoomEvent().apply {
            scale = scaleFactor
            focus = PointF(focusX, focusY)
        })
        // Reset after publishing so each event carries only the ratio since the previous callback,
        // e.g. 1.0 × 1.1 sends 1.1, then restarts at 1.
        scaleFactor = 1f
        return true
    }

}
