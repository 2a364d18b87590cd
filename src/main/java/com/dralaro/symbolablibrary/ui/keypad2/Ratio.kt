/*
 * Lists six key ratio options as plain constants with no properties.
 */
package com.dralaro.symbolablibrary.ui.keypad2

enum class Ratio {
    Square,
    FixedSquare,
    LetterKey,
    DoubleLetterKey,

    Unbounded,
    TwoThirdsHeight
}
