/*
 * Handles the result of looking up a saved graph's data. On success it loads the data into the
 * displayed graph between showing and hiding the spinner. A status instead shows its string to the
 * user and logs a warning.
 */
package app.graph

import android.util.Log
import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.symbolablibrary.models.INoteDataFinder

class GraphDataCallback(
    private val fragment: HomeFragment,
    private val graphId: String
) : INoteDataFinder.IFindDataResponse {

    override fun onDataFound(data: String, topic: String) {
        fragment.waitingForGraphData = false
        fragment.showSpinner()
        val graph = fragment.currentlyDisplayedGraph
        // With no displayed graph the load is skipped, yet refreshGraph and onGraphLoaded still
        // run.
        graph?.loadSavedGraph(graphId, data)
        fragment.refreshGraph()
        fragment.onGraphLoaded()
        fragment.hideSpinner()
    }

    override fun onDataStatus(status: Int, isError: Boolean) {
        // status is used as a string resource id; without an attached context no message is shown.
        val message = fragment.context?.getString(status)
        if (message != null) {
            fragment.showStatusMessage(isError, message)
        }
        Log.w(fragment.logTag, "Failed to get graphing info: ${fragment.context?.getString(status) ?: "and no context"}")
    }
}
