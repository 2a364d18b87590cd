/*
 * One touch listener with three behaviours chosen by kind: kinds 0 and 1 cast target to
 * HomeFragment, and any other kind casts it to Camera_activity. Kind 0 only hides the keyboard.
 * Kind 1 feeds each event to the fragment's scale and gesture detectors, then uses the scale
 * listener's isScaling flag to find where a pinch starts and ends, sends zoom events when it ends,
 * closes an active pan when the finger lifts or the gesture is cancelled, and hides the toolbar.
 * Kinds 0 and 1 return false so the view still gets the event, while the camera branch returns
 * what its gesture detector reports.
 */
package app.graph

import android.graphics.PointF
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.dralaro.graphingcalculator.activities.Camera_activity
import com.dralaro.graphingcalculator.fragments.HomeFragment

class GraphTouchListener(private val kind: Int, private val target: Any) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return when (kind) {
            0 -> {
                // A target of any other type throws ClassCastException here.
                val fragment = target as HomeFragment
                fragment.hideKeyboard()
                false
            }
            1 -> {
                val fragment = target as HomeFragment
                // The detectors see the event before the pinch state is read, so isInProgress
                // reflects this event.
                fragment.scaleGestureDetector?.onTouchEvent(event)
                fragment.gestureHolder?.onTouchEvent(event)
                print(v)
                val scaleListener = fragment.scaleListener
                if (scaleListener != null) {
                    val detector = fragment.scaleGestureDetector
                    if (detector != null) {
                        val owner = scaleListener.fragment
                        // While a pinch is under way the keyboard is hidden, and on the pinch's
                        // first event only, scaleFactor is reset to 1.0 so the gesture's factor
                        // starts fresh.
                        if (detector.isInProgress) {
                            owner.hideKeyboard()
                            if (!scaleListener.isScaling) {
                                scaleListener.isScaling = true
                                scaleListener.scaleFactor = 1.0f
                            }
                        } else {
                            // On the first event after a pinch ends, the accumulated factor and
                            // focus go out as one zoom event, followed by a second event with
                            // ended set, scale 1.0 and focus (0, 0); for example, a pinch ending
                            // at factor 1.5 around (200, 300) sends scale 1.5 at that point, then
                            // the reset.
                            if (scaleListener.isScaling) {
                                val scale = scaleListener.scaleFactor
                                val focusX = scaleListener.focusX
                                val focusY = scaleListener.focusY
                                owner.zoomEvents?.let {
                                    val zoomEvent = ZoomEvent()
                                    zoomEvent.scale = scale
                                    zoomEvent.focus = PointF(focusX, focusY)
                                    it.onNext(zoomEvent)
                                }
                                // The pinch has ended, so reset the zoom state
                                owner.zoomEvents?.let {
                                    val resetEvent = ZoomEvent()
                                    resetEvent.ended = true
                                    resetEvent.scale = 1.0f
                                    resetEvent.focus = PointF()
                                    it.onNext(resetEvent)
                                }
                            }
                            // The flag is cleared on every event with no pinch in progress, so the
                            // pair of zoom events is sent once per pinch.
                            scaleListener.isScaling = false
                        }
                    }
                }
                val action = event.actionMasked
                // isPanning is cleared before the ended PanEvent is sent, so a later UP or CANCEL
                // does not send a second end.
                if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && fragment.isPanning) {
                    fragment.isPanning = false
                    fragment.panEvents.onNext(PanEvent(ended = true))
                }
                fragment.floatingToolbar?.hide()
                fragment.setInputActive(false)
                false
            }
            else -> {
                val cameraActivity = target as Camera_activity
                cameraActivity.gestureDetector.onTouchEvent(event)
            }
        }
    }
}
