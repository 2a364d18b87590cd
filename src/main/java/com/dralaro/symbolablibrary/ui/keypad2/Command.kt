/*
 * Lists keypad commands with labels; MoveLeft, MoveRight and Go have labels that differ from their
 * names.
 */
package com.dralaro.symbolablibrary.ui.keypad2

enum class Command(val label: String) {
    Backspace("Backspace"),
    MoveLeft("Back"),
    MoveRight("Forward"),
    NewLine("NewLine"),
    Go("GO"),
    InsertMatrix("InsertMatrix"),
    InsertBoolean("InsertBoolean"),
    Shift("Shift"),
    SystemOfEquations("SystemOfEquations")
}
