/*
 * Exposes a read-only list of keyword history items.
 */
package com.dralaro.symbolablibrary.models

interface IKeywordHistory {
    val keywords: List<KeywordHistoryItem>
}
