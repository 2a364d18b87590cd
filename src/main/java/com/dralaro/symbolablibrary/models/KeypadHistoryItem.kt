package com.dralaro.symbolablibrary.models

/**
 * Items are equal when their keys match, which the duplicate check in addTapAction relies on.
 */
class KeypadHistoryItem(val key: String) {

    override fun equals(other: Any?): Boolean {
        return other != null && // null check
                other is KeypadHistoryItem && // type check
                other.key == key // actual comparison logic
    }

    override fun hashCode(): Int {
        return key.hashCode()
    }
}
