/*
 * Continuation that resets the screen to a blank graph after the previous task. It resets the
 * displayed graph's info, notifies the fragment, clears the graph web view and loads a blank graph
 * in the input web view, then scrolls the input to the top and logs a "New" activity. The app-wide
 * isLoaded flag limits the adding-expression message to runs made while that flag is off.
 */
package app.graph

import app.install.ActivityUtils
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.symbolablibrary.networking.LogActivityTypes
import bolts.Continuation
import bolts.Task

class NewGraphAction<T>(private val fragment: HomeFragment) : Continuation<T, Any?> {

    /**
     * Always true, so every run logs the "New" activity.
     */
    private val logEnabled = true

    override fun then(task: Task<T>): Any? {
        val graph = fragment.currentlyDisplayedGraph
        graph?.resetGraphInfo(true)
        fragment.onNewGraph()
        val k1 = fragment.evaluateJavascriptWithCallback(fragment.graphWebView, "clearGraph();")
        val k3 = fragment.evaluateJavascriptWithCallback(fragment.inputWebView, "loadBlankGraph();")
        val app = GraphingCalculatorApp.instance

        // The message shows and isLoaded is set only while isLoaded is off.
        if (!app.isLoaded) {
            ActivityUtils.findActivity(fragment)?.let { ActivityUtils.showMessage(it, fragment.getString(R.string.adding_expression)) }
            app.isLoaded = true
        }

        Task.whenAll(listOf(k1, k3)
        )
        // Both branches scroll and log in the same way; a faulted previous task also makes the
        // input active first.
        if (!task.isFaulted()) {
            fragment.runInputScript("scrollUp();")
            fragment.scrollView?.scrollTo(0, 0)
            if (logEnabled) {
                app.networkClient.logActivity(LogActivityTypes.GraphingCalculator, "New", "")
            }
        } else {
            fragment.setInputActive(true)
            fragment.runInputScript("scrollUp();")
            fragment.scrollView?.scrollTo(0, 0)
            if (logEnabled) {
                app.networkClient.logActivity(LogActivityTypes.GraphingCalculator, "New", "")
            }
        }
        return Unit
    }
}
