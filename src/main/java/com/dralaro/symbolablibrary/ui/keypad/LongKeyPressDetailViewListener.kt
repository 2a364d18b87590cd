package com.dralaro.symbolablibrary.ui.keypad

import app.keypad.KeyboardKey

/**
 * Receives the key picked in a long-press popup.
 */
interface LongKeyPressDetailViewListener {
    /**
     * Called with the key that was picked in the popup.
     */
    fun onKeySelected(key: KeyboardKey)
}
