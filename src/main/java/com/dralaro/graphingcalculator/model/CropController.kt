/*
 * Resizes a crop view by dragging its corner children, and reports single taps on a corner to a
 * listener. Each CornerView child gets its own gesture detector and touch listener, and an event
 * becomes a drag only if the detector does not consume it. The last raw pointer position is kept
 * between events, so each move applies only the distance since the previous one.
 */
package com.dralaro.graphingcalculator.model

import android.graphics.Point
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.dralaro.graphingcalculator.R

class CropController(
    private val cropControl: CropView,
    private val listener: TouchStateListener,
    private val parentView: FrameLayout
) {
    /**
     * Screen position of the previous down or move event, shared by all corners of this
     * controller.
     */
    private var lastPoint = Point()

    init {
        val count = cropControl.childCount
        for (i in 0 until count) {
            val child = cropControl.getChildAt(i)
            if (child is CornerView) {
                val tapGestureDetector = GestureDetector(cropControl.context, object: GestureDetector.SimpleOnGestureListener() {
                    override fun onSingleTapUp(e: MotionEvent): Boolean {
                        listener.onCornerTapped()
                        return true
                    }
                })
                child.setOnTouchListener { view, motionEvent ->
                    onCornerTouch(
                        tapGestureDetector,
                        this,
                        view,
                        motionEvent
                    )
                    // Touches on a corner are always consumed
                    true
                }
            }
        }
    }

    interface TouchStateListener {
        fun onCornerTapped()
    }

    companion object {
        private fun onCornerTouch(
            tapGestureDetector: GestureDetector,
            controller: CropController,
            view: View,
            motionEvent: MotionEvent
        ) {

            // Events the detector reports as handled, such as the up that ends a single tap, stop
            // here without resizing.
            if (tapGestureDetector.onTouchEvent(motionEvent)) {
                return
            }

            val corner = view as CornerView

            when (motionEvent.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    // Raw screen coordinates stay steady while the corner itself shifts as the
                    // view resizes, unlike view-relative x and y.
                    controller.lastPoint =
                        Point(motionEvent.rawX.toInt(), motionEvent.rawY.toInt())
                }
                MotionEvent.ACTION_MOVE -> {
                    val nextPoint =
                        Point(motionEvent.rawX.toInt(), motionEvent.rawY.toInt())

                    // The corner's multipliers scale and orient the delta per axis, so a 10 px
                    // drag right with xMultiplier 1 gives xChange 10.
                    val xChange =
                        (nextPoint.x - controller.lastPoint.x) * corner.xMultiplier
                    val yChange =
                        (nextPoint.y - controller.lastPoint.y) * corner.yMultiplier
                    val change = Point(xChange, yChange)

                    controller.lastPoint = nextPoint

                    val minimumSize =
                        controller.cropControl.resources.getDimension(R.dimen.crop_layout_min_touch_width)
                            .toInt()

                    // Size changes by twice the delta, as if both opposite edges moved, so width
                    // 300 with xChange 10 becomes 320; it is clamped between twice the minimum
                    // touch width and the parent width plus that minimum.
                    var newWidth = controller.cropControl.width + change.x * 2
                    if (newWidth < minimumSize * 2) {
                        newWidth = minimumSize * 2
                    }

                    val maxSize = controller.parentView.width
                    if (newWidth > minimumSize + maxSize) {
                        newWidth = minimumSize + maxSize
                    }

                    var newHeight = controller.cropControl.height + change.y * 2
                    if (newHeight < minimumSize * 2) {
                        newHeight = minimumSize * 2
                    }
                    val maxVerticalSize = controller.parentView.height
                    if (newHeight > minimumSize + maxVerticalSize) newHeight = minimumSize + maxVerticalSize
                    val layoutParams = controller.cropControl.layoutParams
                    layoutParams.width = newWidth
                    layoutParams.height = newHeight

                    // Reassigning the params makes the view lay out again at the new size.
                    controller.cropControl.layoutParams = layoutParams
                }
            }
        }
    }
}
