package app.sequences

/**
 * A sequence which filters values from the underlying [sequence] with [predicate];
 * [sendWhen] tells which predicate result keeps a value.
 */
class FilteringSequence<T>(
    val sequence: Sequence<T>,
    val sendWhen: Boolean,
    val predicate: (T) -> Boolean
) : Sequence<T> {

    /**
     * Each call builds a new iterator, so every traversal starts from the source again.
     */
    override fun iterator(): Iterator<T> = FilteringIterator(this)

}
