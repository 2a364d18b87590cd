/*
 * Keypad page that hands layout keyboard_greek4 to KeyboardFragmentBase and reports the Trig
 * section, not Greek, as its section.
 */
package com.dralaro.graphingcalculator.fragments.keyboard

import com.dralaro.graphingcalculator.R
import com.dralaro.symbolablibrary.ui.keypad.KeyboardFragmentBase
import com.dralaro.symbolablibrary.ui.keypad.Section

class Keyboard_greek4 : KeyboardFragmentBase() {
    override val layoutId: Int get() = R.layout.keyboard_greek4
    override val section: Section get() = Section.Trig
}
