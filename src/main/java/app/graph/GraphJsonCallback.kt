/*
 * Reacts to the collected JSON of the displayed graph. On success it stores the JSON on the graph
 * and starts a SaveGraphTask on the network client's important executor, reporting to a
 * MultiRoleHolder that wraps the given GraphActions. On error it renames an unsaved graph and
 * shows the message in the host activity.
 */
package app.graph

import app.install.ActivityUtils
import app.network.tasks.SaveGraphTask
import app.graphing.ui.MultiRoleHolder
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.graphingcalculator.model.CurrentlyDisplayedGraph
import com.dralaro.symbolablibrary.networking.NetworkClient

class GraphJsonCallback(
    private val fragment: HomeFragment,
    private val listener: GraphActions
) : CurrentlyDisplayedGraph.ICollectedGraphJson {

    override fun onJsonReady(json: String) {
        val tag = fragment.logTag
        val displayedGraph = fragment.currentlyDisplayedGraph
        displayedGraph?.updateGraphingInfo(json)

        // An absent graph gives an empty id, which is still passed to the save task.
        val graphId = fragment.currentlyDisplayedGraph?.graphId ?: ""
        val observer = MultiRoleHolder(9, fragment, listener)

        val client = GraphingCalculatorApp.instance.networkClient
        val task = SaveGraphTask(client, graphId, json, observer)
        task.executeOnExecutor(client.importantExecutor.executor)
    }

    override fun onError(message: String) {
        val displayedGraph = fragment.currentlyDisplayedGraph
        // A saved graph keeps its name; only a missing or unsaved one is renamed with an empty
        // string and refreshed.
        if (displayedGraph == null || !displayedGraph.isSavedGraph) {
            val graph = fragment.currentlyDisplayedGraph
            graph?.renameGraph("")
            fragment.refreshGraph()
        }
        val activity = ActivityUtils.findActivity(fragment)
        activity?.let {
            ActivityUtils.showMessage(it, message)
        }
    }
}
