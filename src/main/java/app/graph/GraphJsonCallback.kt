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
        val displayedGraph = fragment.currentGraph
        displayedGraph?.updateGraphingInfo(json)

        // An unsaved graph has no id, so an empty id is sent.
        val graphId = fragment.currentGraph?.getGraphId() ?: ""
        val observer = MultiRoleHolder(9, fragment, listener)

        val client = GraphingCalculatorApp.getInstance().getNetworkClient() as NetworkClient
        val task = SaveGraphTask(client, graphId, json, observer)
        // Saving runs on the client's important executor, not on the caller's thread.
        task.executeOnExecutor(client.importantExecutor.executor)
    }

    override fun onError(message: String) {
        val displayedGraph = fragment.currentGraph
        // When the save fails for a graph that was never saved, its name is cleared so it stays
        // unsaved.
        if (displayedGraph == null || !displayedGraph.isSavedGraph()) {
            val graph = fragment.currentGraph
            graph?.renameGraph("")
            fragment.refreshGraph()
        }
        val activity = ActivityUtils.findActivity(fragment)
        activity?.let {
            ActivityUtils.showAlert(it, message, false, false, null, 14)
        }
    }
}
