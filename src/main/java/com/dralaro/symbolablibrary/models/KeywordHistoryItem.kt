/*
 * Wraps one keyword command. Equality and hash use only that command, so two null commands are
 * equal.
 */
package com.dralaro.symbolablibrary.models

class KeywordHistoryItem(val keywordCommand: String? = null) {

    override fun equals(other: Any?): Boolean {
        return (other != null && other is KeywordHistoryItem
                && other.keywordCommand == keywordCommand)
    }

    override fun hashCode(): Int {
        return keywordCommand?.hashCode() ?: 0
    }
}
