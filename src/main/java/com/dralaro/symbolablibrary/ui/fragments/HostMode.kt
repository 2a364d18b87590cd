/*
 * Lists four host modes as plain constants with no attached data.
 */
package com.dralaro.symbolablibrary.ui.fragments

enum class HostMode {
    Dralaro,
    GraphingCalculator,
    Practice,
    Preview
}
