package app.graph

import com.dralaro.graphingcalculator.fragments.HomeFragment

/** Loads the example's functions once the unsaved graph is saved or the user chose not to save it. */
class InputDialogAction(private val fragment: HomeFragment, private val functions: String) : GraphActions {

    /**
     * A successful save then loads the functions, the same as choosing not to save.
     */
    override fun onLoaded() = reload()

    override fun onFailed() {}

    override fun reload() = fragment.loadFunctions(functions)

    override fun reset() {}
}
