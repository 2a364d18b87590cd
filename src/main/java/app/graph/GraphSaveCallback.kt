package app.graph

import com.dralaro.graphingcalculator.fragments.HomeFragment

/**
 * Saves the current graph from the toolbar; GraphLoader 0 redraws it and may ask for a rating, or
 * puts the title back when the save fails.
 */
class GraphSaveCallback(
    private val fragment: HomeFragment,
    private val plottingInfo: String,
    private val title: String
) : Function0<Any?> {

    /**
     * title is the one put back on failure, so it must be the title from before any rename.
     */
    override fun invoke(): Any? = fragment.applyGraphActions(GraphLoader(fragment, plottingInfo, title, 0))
}
