package app.graph

import com.dralaro.graphingcalculator.fragments.HomeFragment

/** Renames the saved graph and saves it; a failed save puts oldTitle back. */
class RenameGraphCallback(private val fragment: HomeFragment, private val oldTitle: String) : Function1<String, Any?> {

    override fun invoke(newTitle: String): Any? {
        // With no displayed graph, nothing is renamed or saved, and Unit is returned.
        val graph = fragment.currentlyDisplayedGraph ?: return Unit
        graph.renameGraph(newTitle)
        fragment.updateGraphState()
        return fragment.applyGraphActions(GraphLoader(fragment, graph.plottingInfo, oldTitle, 0))
    }
}
