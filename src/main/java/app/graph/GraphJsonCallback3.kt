/*
 * Receives collected graph JSON and passes it to the fragment's currently displayed graph through
 * updateGraphingInfo, while errors are ignored.
 */
package app.graph

import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.graphingcalculator.model.CurrentlyDisplayedGraph

class GraphJsonCallback3 : CurrentlyDisplayedGraph.ICollectedGraphJson {
    private val fragment: HomeFragment

    constructor(fragment: HomeFragment) {
        this.fragment = fragment
    }

    override fun onError(error: String) { }

    override fun onJsonReady(json: String) {
        val fragment = fragment
        fragment.logTag
        // Nothing is updated when no graph is currently displayed.
        fragment.currentlyDisplayedGraph?.updateGraphingInfo(json)
    }
}
