package com.dralaro.symbolablibrary.ui.keypad2.components

/**
 * Receives the command name of a pressed keyword button.
 */
interface IKeywordPressListener {
    /**
     * keyword is the key into the buttons command library, not display text.
     */
    fun onKeywordPress(keyword: String)
}
