/*
 * Keypad page that hands layout keyboard3_1 to KeyboardFragmentBase and files it under the Calc
 * section of the keypad.
 */
package com.dralaro.graphingcalculator.fragments.keyboard

import com.dralaro.graphingcalculator.R
import com.dralaro.symbolablibrary.ui.keypad.KeyboardFragmentBase
import com.dralaro.symbolablibrary.ui.keypad.Section

class Keyboard3_1Fragment : KeyboardFragmentBase() {
    override val layoutId: Int get() = R.layout.keyboard3_1
    override val section: Section get() = Section.Calc
}
