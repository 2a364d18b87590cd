package app.sequences

import app.collections.Choices
import app.collections.ListWrapper

/** Returns a sequence of the non-null results of [transform] applied to each element. */
internal fun <T, R> Sequence<T>.mapNotNull(transform: (T) -> R?): FilteringSequence<R?> {
    // Items are kept when the null check is false, so only non-null results remain.
    return FilteringSequence(MappingSequence(this, transform), false, NullCheckPredicate)
}

/** Returns a [List] containing all elements. */
public fun <T> Sequence<T>.toList(): List<T> {
    val iterator = iterator()
    // Empty and single-element results return shared or wrapped lists without an ArrayList. Only
    // two or more elements build a new list.
    if (!iterator.hasNext()) {
        return Choices
    }
    val first = iterator.next()
    if (!iterator.hasNext()) {
        return ListWrapper.singletonList(first)
    }
    val list = ArrayList<T>()
    list.add(first)
    while (iterator.hasNext()) {
        list.add(iterator.next())
    }
    return list
}
