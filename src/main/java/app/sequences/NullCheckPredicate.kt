package app.sequences

/**
 * Predicate that is `true` for `null` items.
 */
internal object NullCheckPredicate: (Any?) -> Boolean{
    /**
     * mapNotNull passes this with sendWhen false, so null results are dropped.
     */
    override operator fun invoke(item: Any?) = item == null
}
