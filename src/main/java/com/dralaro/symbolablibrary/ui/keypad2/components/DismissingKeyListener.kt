/*
 * Wraps another key-press listener so that each tap action is passed on first and then closes the
 * popup panel, while plain key presses pass through without closing it.
 */
package com.dralaro.symbolablibrary.ui.keypad2.components

import com.dralaro.symbolablibrary.ui.keypad2.IKeyPressListener
import com.dralaro.symbolablibrary.ui.keypad2.TapAction

class DismissingKeyListener(
    private val delegate: IKeyPressListener,
    private val popupPanel: KeypadPopupPanel
) : IKeyPressListener {
    override fun onKeyPress() {
        delegate.onKeyPress()
    }

    override fun onTapAction(tapAction: TapAction) {
        delegate.onTapAction(tapAction)
        popupPanel.dismiss()
    }
}
