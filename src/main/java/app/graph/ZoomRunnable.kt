/*
 * Runs a zoom script on the graph web view, turning the screen focus point into the page's CSS
 * pixels.
 */
package app.graph

import com.dralaro.graphingcalculator.fragments.HomeFragment

class ZoomRunnable(val fragment: HomeFragment, private val zoomFactor: Float, private val screenX: Float, private val screenY: Float) : Runnable {
    override fun run() {
        // Screen pixels are divided by density; at density 2.0, a focus at (400, 600) becomes
        // (200.0, 300.0).
        val cssScreenX = screenX / fragment.density
        val cssScreenY = screenY / fragment.density
        fragment.runGraphScript("zoom($zoomFactor, $cssScreenX, $cssScreenY);")
    }
}
