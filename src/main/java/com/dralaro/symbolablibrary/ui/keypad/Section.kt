package com.dralaro.symbolablibrary.ui.keypad

/**
 * str gives the section's display or lookup name, which can differ from the constant.
 */
enum class Section(val str: String) {
    fixed("Fixed"),
    example("Example"),
    abc("English"),
    basic("Basic"),
    calc("Calc"),
    greek("Greek"),
    trig("Trig"),
    matrix("Matrix"),
    misc("Misc"),
    functions_misc("FunctionsMisc"),
    chemistry("Chemistry")
}
