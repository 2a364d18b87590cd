package com.dralaro.symbolablibrary.models

interface IKeywordHistory {
    /**
     * May return null rather than an empty list.
     */
    fun getKeywords(): List<String>?
}
