package com.dralaro.symbolablibrary.ui.keypad2.components

import com.dralaro.symbolablibrary.ui.keypad2.KeyDescriptor
import keypad.KeypadPanel2

/**
 * Links a key descriptor to the keypad panel that shows it, along with its enabled flag.
 */
class AtomBinding(
    val descriptor: KeyDescriptor,
    val keypadAtom: KeypadPanel2,
    val enabled: Boolean
)
