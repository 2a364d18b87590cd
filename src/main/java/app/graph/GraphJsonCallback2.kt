/*
 * Passes collected graph JSON to the fragment's currently displayed graph. The JSON is dropped if
 * no graph is displayed when it arrives.
 */
package app.graph

import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.graphingcalculator.model.CurrentlyDisplayedGraph

class GraphJsonCallback2(private val fragment: HomeFragment) : CurrentlyDisplayedGraph.ICollectedGraphJson {

  override fun onJsonReady(json: String) {
    val currentlyDisplayedGraph = fragment.currentlyDisplayedGraph
    if (currentlyDisplayedGraph != null) {
      currentlyDisplayedGraph.updateGraphingInfo(json)
    }
  }

  override fun onError(error: String) {

  }
}
