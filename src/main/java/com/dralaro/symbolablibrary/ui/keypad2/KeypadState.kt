/*
 * Holds the mutable keypad state, starting on the basic math keyboard, recent category, unshifted.
 */
package com.dralaro.symbolablibrary.ui.keypad2

class KeypadState {
    var rotationIndex = 0

    var keyboard: Keyboard = Keyboard.MathKeyboardHolder(Keyboard.MathKeyboard.Basic())
    var category: Keyboard.KeywordCategory = Keyboard.KeywordCategory.Recent

    var shifted = false
}
