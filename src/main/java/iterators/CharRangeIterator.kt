/*
 * Steps through chars from start toward endInclusive by step, yielding the end char last.
 */
package iterators

import collections.BaseCharIterator

import java.util.NoSuchElementException

internal class CharRangeIterator(start: Char, private val endInclusive: Char, private val step: Int) : BaseCharIterator(0) {
    private var more: Boolean = if (step > 0) start <= endInclusive else start >= endInclusive
    private var next: Int = if (more) start.code else endInclusive.code

    override fun hasNext(): Boolean = more

    override fun nextChar(): Char {
        val value = next
        // Iteration stops only when next equals endInclusive exactly, e.g. 'a'..'e' step 2 gives
        // a, c, e.
        if (value == endInclusive.code) {
            if (!more) throw NoSuchElementException()
            more = false
        } else {
            next += step
        }
        return value.toChar()
    }
}
