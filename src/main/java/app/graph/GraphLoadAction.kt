/*
 * Bolts continuation with two modes, picked by the order of the constructor arguments. Kind 0
 * loads the given functions text into the graph web view through script and returns the task from
 * that evaluation. Kind 1 reads the finished task's result and either opens the table view or
 * shows the controls, depending on whether its text is empty.
 */
package app.graph

import app.install.ActivityUtils
import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.graphingcalculator.model.DismissTabs
import bolts.Continuation
import bolts.Task
import java.util.Timer
import org.json.JSONObject

class GraphLoadAction<T> : Continuation<T, Any?> {
    private val kind: Int
    private val fragment: HomeFragment
    private val text: String

    /**
     * Putting the fragment first selects kind 0 and putting graphString first selects kind 1, so
     * swapping the arguments changes the behaviour.
     */
    constructor(fragment: HomeFragment, graphString: String) {
        this.kind = 0
        this.fragment = fragment
        this.text = graphString
    }

    constructor(graphString: String, fragment: HomeFragment) {
        this.kind = 1
        this.text = graphString
        this.fragment = fragment
    }

    override fun then(task: Task<T>): Any? {
        when (kind) {
            0 -> {
                // The text goes in as a quoted, escaped script string.
                val javaScript = "loadGraphFromFunctions(${JSONObject.quote(text)});"
                return fragment.evaluateJavascriptWithCallback(fragment.graphWebView, javaScript)
            }
            else -> {
                // A result of "-1" means nothing was loaded
                if (task.getResult() == "-1") return Unit
                // Non-empty text opens the table and hides the tabs and home, then runs
                // DelayedGraphTask one second later; empty text only shows the controls.
                if (text != "") {
                    fragment.setTableVisible(true)
                    (ActivityUtils.findActivity(fragment) as? DismissTabs)?.setTabsDismissed(true)
                    fragment.setHomeVisible(false)

                    val timer = Timer()
                    // The Timer runs the task on its own background thread after 1000 ms, not on
                    // the UI thread.
                    timer.schedule(DelayedGraphTask(fragment, 0), 1000)
                } else {
                    fragment.setControlsVisible(true)
                }
                return Unit
            }
        }
    }
}
