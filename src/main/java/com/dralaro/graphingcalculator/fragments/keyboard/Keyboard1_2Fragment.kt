/*
 * Keypad page that hands layout keyboard1_2 to KeyboardFragmentBase and files it under the Basic
 * section of the keypad.
 */
package com.dralaro.graphingcalculator.fragments.keyboard

import com.dralaro.graphingcalculator.R
import com.dralaro.symbolablibrary.ui.keypad.KeyboardFragmentBase
import com.dralaro.symbolablibrary.ui.keypad.Section

class Keyboard1_2Fragment : KeyboardFragmentBase() {
    override val layoutId: Int get() = R.layout.keyboard1_2
    override val section: Section get() = Section.Basic
}
