/*
 * Runs a pan script on the graph web view with the deltas written by Kotlin's Float formatting;
 * for example, deltas 12.5 and -3 give pan(12.5, -3.0);.
 */
package app.graph

import com.dralaro.graphingcalculator.fragments.HomeFragment

class PanRunnable(private val fragment: HomeFragment, private val deltaX: Float, private val deltaY: Float) : Runnable {
    override fun run() {
        fragment.runGraphScript("pan($deltaX, $deltaY);")
    }
}
