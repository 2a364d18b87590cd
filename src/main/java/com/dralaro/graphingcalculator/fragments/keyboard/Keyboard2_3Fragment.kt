/*
 * Keypad page that hands layout keyboard2_3 to KeyboardFragmentBase and files it under the Greek
 * section of the keypad.
 */
package com.dralaro.graphingcalculator.fragments.keyboard

import com.dralaro.graphingcalculator.R
import com.dralaro.symbolablibrary.ui.keypad.KeyboardFragmentBase
import com.dralaro.symbolablibrary.ui.keypad.Section

class Keyboard2_3Fragment : KeyboardFragmentBase() {
    override val layoutId: Int get() = R.layout.keyboard2_3
    override val section: Section get() = Section.Greek
}
