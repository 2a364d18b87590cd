package app.graph

import app.install.ActivityUtils
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.symbolablibrary.networking.LogActivityTypes
import tasks.ResultCallback
import tasks.Task2

/**
 * Clears the graph and input views, then scrolls to the top and logs "New" whether or not the task
 * failed.
 */
class NewGraphAction(private val fragment: HomeFragment) : ResultCallback<Any?, Any?> {

    private val logEnabled = true

    override fun then(task: Task2<Any?>): Any? {
        val graph = fragment.currentGraph
        graph?.resetGraphInfo(true)
        fragment.onNewGraph()
        val k1 = fragment.runScript(fragment.graphWebView, "clearGraph();")
        val k3 = fragment.runScript(fragment.inputWebView, "loadBlankGraph();")
        val app = GraphingCalculatorApp.getInstance()

        // The message shows and isLoaded is set only when skipNewGraphMessage is off.
        if (!app.skipNewGraphMessage) {
            ActivityUtils.activityOf(fragment)?.let { ActivityUtils.showMessage(it, fragment.getString(R.string.adding_expression)) }
            app.isLoaded = true
        }

        // The combined task is not waited on, so the steps below may run before both scripts
        // finish.
        Task2.whenAll(listOf(k1, k3)
        )
        if (!task.isFaulted()) {
            fragment.runInputScript("scrollUp();")
            fragment.scrollView?.scrollTo(0, 0)
            if (logEnabled) {
                app.eventLogger().logActivity(LogActivityTypes.GraphingCalculator, "New", "")
            }
        } else {
            // Only the failed path makes the input active again before scrolling.
            fragment.setInputActive(true)
            fragment.runInputScript("scrollUp();")
            fragment.scrollView?.scrollTo(0, 0)
            if (logEnabled) {
                app.eventLogger().logActivity(LogActivityTypes.GraphingCalculator, "New", "")
            }
        }
        return Unit
    }
}
