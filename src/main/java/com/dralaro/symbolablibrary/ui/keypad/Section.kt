/*
 * Lists keypad sections, each with a string; Abc's string is "English", and the others repeat
 * their own names.
 */
package com.dralaro.symbolablibrary.ui.keypad

enum class Section(val str: String) {
    Fixed("Fixed"),
    Example("Example"),
    Abc("English"),
    Basic("Basic"),
    Calc("Calc"),
    Greek("Greek"),
    Trig("Trig"),
    Matrix("Matrix"),
    Misc("Misc"),
    FunctionsMisc("FunctionsMisc"),
    Chemistry("Chemistry")
}
