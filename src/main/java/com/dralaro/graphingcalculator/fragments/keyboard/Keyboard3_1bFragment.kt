/*
 * Keypad page that hands layout keyboard3_1b to KeyboardFragmentBase and files it under the Calc
 * section of the keypad.
 */
package com.dralaro.graphingcalculator.fragments.keyboard

import com.dralaro.graphingcalculator.R
import com.dralaro.symbolablibrary.ui.keypad.KeyboardFragmentBase
import com.dralaro.symbolablibrary.ui.keypad.Section

class Keyboard3_1bFragment : KeyboardFragmentBase() {
    override val layoutId: Int get() = R.layout.keyboard3_1b
    override val section: Section get() = Section.Calc
}
