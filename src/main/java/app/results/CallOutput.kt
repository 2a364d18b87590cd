package app.results

/** Takes a value a call hands back; HomeFragmentCallbacks keeps it on the fragment. */
interface CallOutput {
    /**
     * Null is accepted; whatever arrives is kept on the fragment as given.
     */
    fun onOutput(value: Any?)
}
