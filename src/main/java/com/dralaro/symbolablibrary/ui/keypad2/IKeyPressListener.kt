package com.dralaro.symbolablibrary.ui.keypad2

/**
 * Receives a panel's key presses: onKeyPress when a key goes down, onTapAction with the key's
 * action.
 */
interface IKeyPressListener {
    /**
     * onKeyPress and onKeyboardReset do nothing by default; only onTapAction must be implemented.
     */
    fun onKeyPress() {}

    fun onTapAction(tapAction: TapAction)

    fun onKeyboardReset() {}
}
