/*
 * A single shared empty sequence; dropping any count returns that same object.
 */
package app.sequences

import app.collections.FeatureListDefaults

/**
 * An empty sequence.
 */
private object EmptySequence : Sequence<Nothing>, DroppableSequence<Nothing> {
    override fun iterator(): Iterator<Nothing> = FeatureListDefaults
    override fun drop(n: Int): Sequence<Nothing> = EmptySequence
}
