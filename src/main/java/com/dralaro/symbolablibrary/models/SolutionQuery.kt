package com.dralaro.symbolablibrary.models

/**
 * A problem handed to the solver app; displayText is what it is shown as.
 */
sealed class SolutionQuery(val displayText: String) {
    /** A question in the solver's own form, with the text it is displayed as. */
    class DralaroQuestion(val question: String, display: String) : SolutionQuery(display)

    /** A problem as the user typed it. */
    class UserInput(input: String) : SolutionQuery(input)
}
