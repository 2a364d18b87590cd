package app.graph

import android.util.Log
import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.graphingcalculator.model.CurrentlyDisplayedGraph

/** Keeps the page's new graph JSON as the current graph and shows its state. */
class GraphStateCallback(private val fragment: HomeFragment) : CurrentlyDisplayedGraph.ICollectedGraphJson {

    override fun onJsonReady(json: String) {
        // The graph JSON of a graph just listed on the expression page is no edit of the user's.
        val edited = !fragment.loadedGraphListed
        // Reset first so that only this one JSON is exempt; every later change counts as an edit.
        fragment.loadedGraphListed = false
        fragment.currentlyDisplayedGraph?.updateGraphingInfo(json, edited)
        fragment.updateGraphState()
    }

    override fun onError(errorMessage: String) {
        // Only logged; the current graph keeps its previous JSON.
        Log.w(fragment.logTag, "Failed to collect the graph: $errorMessage")
    }
}
