/*
 * Lists four separator styles: none, dark or light hairline, thick transparent.
 */
package com.dralaro.symbolablibrary.ui.keypad2.components

enum class SeparatorStyle {
    None,
    HairlineDark,
    HairlineLight,
    ThickTransparent
}
