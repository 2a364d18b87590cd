/*
 * Passes a chosen key from the long-press popup to the real listener, then closes that popup.
 */
package com.dralaro.symbolablibrary.ui.keypad

import app.keypad.KeyboardKey

class KeyPressForwarder(val delegate: LongKeyPressDetailViewListener, val popup: LongPressKeyPopupView): LongKeyPressDetailViewListener{
    override fun onKeySelected(key: KeyboardKey) {
        delegate.onKeySelected(key)
        popup.dismiss()
    }
}
