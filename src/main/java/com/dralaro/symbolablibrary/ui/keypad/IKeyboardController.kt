package com.dralaro.symbolablibrary.ui.keypad

/**
 * The host of the old keyboard (KeyboardView, AbcKeyboardView, FloatingKeyboardView and the
 * KeyboardFragmentBase pages): it maps each key's view id to its input in the current section.
 */
interface IKeyboardController {
    /** Makes the section the one whose keys the following key ids belong to. */
    fun setCurrentSection(section: Section)

    /** A key of the current section, by its view id. */
    fun onKeyClicked(id: Int)

    /** A letter or digit key of the letter keyboard, by its view id, with the caps state. */
    fun onKeyClicked(id: Int, caps: Boolean)

    /**
     * Takes a keyboard type, not a view id, so it does not depend on the current section.
     */
    fun switchKeyboard(type: AvailableKeyboardType)

    /**
     * Takes the text itself, with no key id and no section lookup.
     */
    fun insertText(text: String)

    /** Shows the keyboard, or hides it when shown is false. */
    fun setKeyboardShown(shown: Boolean)
}
