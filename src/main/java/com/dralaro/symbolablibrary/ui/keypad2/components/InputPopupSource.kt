/*
 * Enumerates two popup sources: Input and Verify.
 */
package com.dralaro.symbolablibrary.ui.keypad2.components

enum class InputPopupSource
{
    Input,
    Verify,
}
