/*
 * Keypad page for the Calc section, inflated from fragment_keyboard_3_2_b; its nullable cache map
 * is emptied after onDestroyView has run the base teardown.
 */
package com.dralaro.graphingcalculator.fragments.keyboard

import com.dralaro.graphingcalculator.R
import com.dralaro.symbolablibrary.ui.keypad.KeyboardFragmentBase
import com.dralaro.symbolablibrary.ui.keypad.Section

class Keyboard3_2bFragment : KeyboardFragmentBase() {
    override val section: Section
        get() {
       return Section.Calc
    
    }
        

    @JvmField
    var cache: HashMap<*, *>? = null
    /**
     * Does nothing while cache is null; a set map is emptied, not discarded.
     */
    fun clearCache() {
        cache?.clear()
    }

    override val layoutId: Int
        get() = R.layout.fragment_keyboard_3_2_b



    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
