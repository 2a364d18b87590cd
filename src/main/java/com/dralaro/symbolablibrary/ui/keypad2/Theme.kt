/*
 * Lists nine keypad themes as plain constants with no attached data.
 */
package com.dralaro.symbolablibrary.ui.keypad2

enum class Theme {
    GrayBlack,

    GrayRed,

    White,

    ControlKey,

    WhiteGray,

    GO,

    KeyboardSelection,

    KeywordCategory,

    LetterKey,
}
