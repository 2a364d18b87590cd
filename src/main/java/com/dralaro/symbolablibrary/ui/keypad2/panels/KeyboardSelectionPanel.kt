/*
 * Defines the strip of keys that switch between math keyboards: keyboardSelectionKeys builds five
 * icon keys, and the class hands them to KeypadPanel as one row. Each key's action is a new
 * keyboard object wrapped in MathKeyboardHolder and ItemSource, created once per panel
 * construction.
 */
package com.dralaro.symbolablibrary.ui.keypad2.panels

import android.content.Context
import android.util.AttributeSet
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.ui.keypad2.Keyboard
import com.dralaro.symbolablibrary.ui.keypad2.KeyDescriptor
import com.dralaro.symbolablibrary.ui.keypad2.Theme
import com.dralaro.symbolablibrary.ui.keypad2.components.KeypadPanel
import com.dralaro.symbolablibrary.ui.keypad2.Keyboard.MathKeyboard.KeywordsKeyboard
import com.dralaro.symbolablibrary.ui.keypad2.Keyboard.MathKeyboardHolder
import com.dralaro.symbolablibrary.ui.keypad2.ItemSource

// A single row holding all keyboard selection keys
class KeyboardSelectionPanel @JvmOverloads constructor (context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : KeypadPanel(listOf(keyboardSelectionKeys().asList()), context, attrs, defStyleAttr) {
}
/**
 * Each key opens a keyboard by wrapping it in MathKeyboardHolder and ItemSource, and shows an icon
 * instead of a text label; the order of the array is the left-to-right order of the keys.
 */
private fun keyboardSelectionKeys(): Array<KeyDescriptor> {
    // The drawable resource id goes into sizeOverride, and all five keys share
    // Theme.KeyboardSelection.
    val recentItems: KeyDescriptor = KeyDescriptor(ItemSource(MathKeyboardHolder(Keyboard.MathKeyboard.Recents()))).apply {
        sizeOverride = R.drawable.icons_keywords_recently_used
        theme = Theme.KeyboardSelection
    }
    val functions: KeyDescriptor = KeyDescriptor(ItemSource(MathKeyboardHolder(Keyboard.MathKeyboard.Functions()))).apply {
        sizeOverride = R.drawable.icons_keyboards_functions
        theme = Theme.KeyboardSelection
    }
    val basic: KeyDescriptor = KeyDescriptor(ItemSource(MathKeyboardHolder(Keyboard.MathKeyboard.Basic()))).apply {
        sizeOverride = R.drawable.icons_keyboards_basic
        theme = Theme.KeyboardSelection
    }
    val algebra: KeyDescriptor = KeyDescriptor(ItemSource(MathKeyboardHolder(Keyboard.MathKeyboard.Algebra()))).apply {
        sizeOverride = R.drawable.icons_keyboards_algebra
        theme = Theme.KeyboardSelection
    }

    // KeywordsKeyboard is given null here, whereas KeywordsSelectionPanel passes a specific
    // Keyboard.KeywordCategory to each of its keys.
    val keywords = KeyDescriptor(ItemSource(MathKeyboardHolder(KeywordsKeyboard(null)))).apply {
        sizeOverride = R.drawable.ic_icons_keyboards_keywords // keywords
        theme = Theme.KeyboardSelection
    }

    // The class turns this array into a list with asList and wraps it in listOf, so however many
    // entries are added here, they all land in exactly one row.
    return arrayOf(recentItems, functions, basic, algebra, keywords)
}
