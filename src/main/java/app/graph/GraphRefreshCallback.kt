package app.graph

import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.graphingcalculator.model.CurrentlyDisplayedGraph

/** After a failed settings update, keeps the page's graph JSON and pushes the graph back to the page. */
class GraphRefreshCallback(private val fragment: HomeFragment) : CurrentlyDisplayedGraph.ICollectedGraphJson {

    override fun onJsonReady(json: String) {
        // The JSON is kept only when a graph is displayed, but the refresh below runs even when
        // none is.
        fragment.currentlyDisplayedGraph?.updateGraphingInfo(json)
        fragment.refreshGraph()
    }

    override fun onError(errorMessage: String) = fragment.showStatusMessage(true, errorMessage)
}
