/*
 * Lists six image margin options as plain constants with no properties.
 */
package com.dralaro.symbolablibrary.ui.keypad2

enum class ImageMargins {
    ExtraLarge,
    Large,
    Small,
    KeywordSelection,
    Fraction,
    Differentials,
}
