package app.sequences

import keypad.ViewChildMapper

/**
 * A sequence over the items of the iterators that [iterator] gives for the [transformer] results of [sequence]'s items.
 */
class TransformedSequence(
    val sequence: Sequence<Any?>,
    val iterator: (Iterable<Any?>) -> Iterator<Any?>
) : Sequence<Any?> {

    /**
     * The transformer is always the shared mapper instance; only the iterator function comes from
     * the caller.
     */
    val transformer: (Any?) -> Iterable<Any?> = ViewChildMapper.Companion.instance;

    override fun iterator(): Iterator<Any?> = SequenceIterator(this)
}
