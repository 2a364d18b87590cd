/*
 * Turns graph gesture callbacks into UI-thread work on the HomeFragment. Pinch and pan events post
 * zoom or pan runnables while in progress, and post HomeFragmentAction code 3 once they end. Any
 * other type refreshes the graph state. Every post goes through the fragment's activity, so an
 * event that arrives with no activity found is not applied.
 */
package app.graph

import app.install.ActivityUtils
import bolts.Task
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.symbolablibrary.networking.LogActivityTypes

/**
 * Receives graph gesture events; type selects how the untyped argument is cast: 0 pinch, 1 pan,
 * any other value a Task.
 */
class GraphEventCallback : Function1<Any?, Unit> {

  private var fragment: HomeFragment
  private var type: Int

  constructor(fragment: HomeFragment, type: Int) {
    this.fragment = fragment
    this.type = type
  }

  override fun invoke(graphEvent: Any?) {

    if (this.type == 0) {
      val event = graphEvent as ZoomEvent
      if (event.ended) {
        ActivityUtils.findActivity(fragment)?.runOnUiThread(HomeFragmentAction(fragment, 3))
      } else {
        val scale = event.scale
        val focus = event.focus
        // Zoom step is limited to the range [-0.48, 0.48]
        val zoomAmount = Math.max(-0.48f, Math.min(0.48f, scale - 1))
        ActivityUtils.findActivity(fragment)?.runOnUiThread(ZoomRunnable(fragment, zoomAmount, focus.x, focus.y))
        // A scale of exactly 1 is logged as "In".
        val direction = if (scale < 1.0) "Out" else "In"
        GraphingCalculatorApp.instance.networkClient.logActivity(LogActivityTypes.GraphingCalculator, "Zoom", direction)
      }
    } else if (this.type == 1) {
      val event = graphEvent as PanEvent
      if (event.ended) {
        ActivityUtils.findActivity(fragment)?.runOnUiThread(HomeFragmentAction(fragment, 3))
      } else {
        val point = event.delta
        ActivityUtils.findActivity(fragment)?.runOnUiThread(PanRunnable(fragment, point.x, point.y))
        // The flag is set on the calling thread, so it can be true before the posted PanRunnable
        // has run.
        fragment.isPanning = true
      }
    } else {
      (graphEvent as Task<*>)
      fragment.updateGraphState()
    }
  }
}
