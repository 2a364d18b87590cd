package app.sequences

/**
 * Returns the iterator of the given [Iterable].
 */
public object IterableIteratorFunction: (Iterable<Any?>) -> Iterator<Any?> {
    /**
     * Passed as the iterator function, this yields each mapped Iterable's items in its own order.
     */
    override fun invoke(receiver: Iterable<Any?>): Iterator<Any?> {
        return receiver.iterator()
    }
}
