/*
 * Any kind other than 0 skips the save and clears the displayed graph before loading graphJson;
 * both paths return Unit.
 */
package app.graph

import com.dralaro.graphingcalculator.fragments.HomeFragment

/**
 * Kind 0 saves the unsaved changes first, then loads through a GraphLoader of kind 1.
 */
class GraphSaveAction(
    private val fragment: HomeFragment,
    private val graphJson: String,
    private val graphId: String,
    private val kind: Int
) : Function0<Any?> {

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                // Kind 1 makes the loader's reload and onLoaded perform the same clear-and-load as
                // the else branch below.
                fragment.applyGraphActions(GraphLoader(fragment, graphJson, graphId, 1))
                return Unit
            }
            else -> {
                fragment.clearGraph()
                fragment.loadGraph(graphJson)
                return Unit
            }
        }
    }
}
