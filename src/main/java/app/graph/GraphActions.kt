package app.graph

/**
 * What to do after the unsaved-changes question: the graph was saved (onLoaded) or could not be
 * (onFailed), the user chose not to save (reload), or cancelled (reset).
 */
interface GraphActions {
    fun onLoaded()
    /**
     * Both shown implementations leave this method and reset empty, which drops the action.
     */
    fun onFailed()
    fun reload()
    fun reset()
}
