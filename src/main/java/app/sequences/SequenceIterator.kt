/*
 * Flattens a TransformedSequence lazily by passing each source item through the transformer,
 * turning the result into an iterator, and returning that iterator's items before reading the next
 * source item.
 */
package app.sequences

internal class SequenceIterator(private val sequence: TransformedSequence) : Iterator<Any?> {
    private val sourceIterator: Iterator<Any?> = sequence.sequence.iterator()
    private var itemIterator: Iterator<Any?>? = null

    override fun hasNext(): Boolean {
        // Skip current iterator if ended
        if (itemIterator?.hasNext() == false) {
            itemIterator = null
        }

        // Find next suitable iterator
        while (itemIterator == null && sourceIterator.hasNext()) {
            val item = sourceIterator.next()
            val iterator = sequence.iterator.invoke(sequence.transformer(item))
            // Iterators with no items are skipped, so when hasNext returns true, itemIterator is
            // non-null and has a next item.
            if (iterator.hasNext()) {
                itemIterator = iterator
                break
            }
        }
        return itemIterator != null
    }

    override fun next(): Any? {
        if (!hasNext()) throw NoSuchElementException()
        return itemIterator!!.next()
    }
}
