package com.dralaro.symbolablibrary.ui.keypad2.components

import com.dralaro.symbolablibrary.ui.keypad2.KeyDescriptor
import keypad.KeypadPanel2

/**
 * Links a key descriptor to the key view that shows it, along with its panel's history flag.
 */
class AtomBinding(
    val descriptor: KeyDescriptor,
    val atom: KeypadPanel2,
    val addKeyPressesToHistory: Boolean
)
