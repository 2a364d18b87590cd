package app.sequences

import app.collections.DroppingIterator

/**
 * A sequence that drops the first [count] values of the underlying [sequence].
 */
internal class CountedSequence<T>(val sequence: Sequence<T>, val count: Int) : Sequence<T>, DroppableSequence<T> {

    init {
        require(count >= 0) { "count must be non-negative, but was $count." }
    }

    override fun drop(n: Int): Sequence<T> {
        // 10 dropped then 5 gives one level counting 15. Int.MAX_VALUE plus 1 goes negative, so
        // that case nests instead.
        val total = count + n
        // On overflow, wrap this sequence instead of summing the counts
        return if (total < 0) CountedSequence(this, n) else CountedSequence(sequence, total)
    }

    override fun iterator(): Iterator<T> = DroppingIterator(this)

}
