/*
 * Keypad page that hands layout keyboard4_3 to KeyboardFragmentBase and files it under the Trig
 * section of the keypad.
 */
package com.dralaro.graphingcalculator.fragments.keyboard

import com.dralaro.graphingcalculator.R
import com.dralaro.symbolablibrary.ui.keypad.KeyboardFragmentBase
import com.dralaro.symbolablibrary.ui.keypad.Section

class Keyboard4_3Fragment : KeyboardFragmentBase() {
    override val layoutId: Int get() = R.layout.keyboard4_3
    override val section: Section get() = Section.Trig
}
