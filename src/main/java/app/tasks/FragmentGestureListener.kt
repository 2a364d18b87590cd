/*
 * Turns touch gestures into actions on one of two hosts, chosen by the constructor. Kind 1 holds a
 * HomeFragment through a WeakReference so the listener does not keep it alive, and kind 0 holds
 * the Camera_activity directly. For the fragment, a down or a scroll marks user touch, and a
 * scroll also becomes a density-scaled PanEvent pushed into the fragment's panEvents. A single tap
 * is forwarded to the UI thread. For the camera, a single tap restarts tap-to-focus on the
 * preview.
 */
package app.tasks

import android.graphics.PointF
import android.view.GestureDetector
import android.view.MotionEvent
import app.dispatch.DispatchRunnable
import app.graph.PanEvent
import app.install.ActivityUtils
import com.dralaro.graphingcalculator.activities.Camera_activity
import com.dralaro.graphingcalculator.fragments.HomeFragment
import java.lang.ref.WeakReference

class FragmentGestureListener : GestureDetector.SimpleOnGestureListener {
    val kind: Int
    val host: Any?

    constructor(fragment: HomeFragment) : super() {
        kind = 1
        host = WeakReference(fragment)
    }

    constructor(camera: Camera_activity) : super() {
        kind = 0
        host = camera
    }

    override fun onDown(e: MotionEvent): Boolean {
        when (kind) {
            1 -> {
                // A cleared reference gives null, so the touch is ignored, but true is still
                // returned and the detector keeps delivering the rest of the gesture.
                val fragment = (host as WeakReference<*>).get() as HomeFragment?
                fragment?.onUserTouch()
                return true
            }
            else -> {
                return super.onDown(e)
            }
        }
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        when (kind) {
            1 -> {
                val fragment = (host as WeakReference<*>).get() as HomeFragment?
                if (fragment != null) {
                    fragment.onUserTouch()
                    val overlay = fragment.dragOverlay
                    // Panning is sent only while the drag overlay exists but is hidden and a graph
                    // view is visible, so scrolling over the overlay does not move the graph.
                    if (overlay != null && !overlay.isShown && fragment.hasVisibleGraphView) {
                        val graph = fragment.panEvents
                        if (graph != null) {
                            // Divides scroll distance by the density and flips its sign so the
                            // graph follows the finger; distance 10 at density 2 posts -5.
                            val scale = fragment.density
                            graph.onNext(PanEvent(PointF(-distanceX / scale, -distanceY / scale)))
                        }
                    }
                }
                // The base result is returned even after panning, so the scroll is not reported as
                // consumed.
                return super.onScroll(e1, e2, distanceX, distanceY)
            }
            else -> {
                return super.onScroll(e1, e2, distanceX, distanceY)
            }
        }
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        when (kind) {
            0 -> {
                val camera = host as Camera_activity
                camera.logSessionEvent("TapFocus", "")
                val view = camera.cameraPreview
                if (view != null) {
                    // Removing before posting leaves at most one pending tap-focus run on the
                    // handler, so rapid taps do not queue repeated focus attempts.
                    view.focusHandler.removeCallbacks(view.tapFocusHelper)
                    view.focusHandler.post(view.tapFocusHelper)
                }
                return true
            }
            else -> {
                // Every kind other than 0 takes this fragment path.
                val fragment = (host as WeakReference<*>).get() as HomeFragment?
                if (fragment != null) {
                    val activity = ActivityUtils.findActivity(fragment)
                    if (activity != null) {
                        activity.runOnUiThread(DispatchRunnable(5, fragment, e))
                    }
                    // The flag is cleared as soon as the tap is posted, not when the posted
                    // runnable runs, and it is cleared even if no activity was found.
                    fragment.hasRecentlyTapped = false
                }
                return super.onSingleTapUp(e)
            }
        }
    }
}
