/*
 * Turns a key-button id into one of two actions: a LaTeX snippet passed to the registered input
 * callback, or a call to the left, right or delete callback. The host registers these lambdas
 * through the setters. Until then each callback is an empty lambda, so clicks are ignored. Digits,
 * pi and the plus, minus and times operators send offset 0. The root, fraction and power templates
 * send 1 or 2.
 */
package com.dralaro.graphingcalculator.model

import com.dralaro.graphingcalculator.R

/*
 * Calculator - Controller for the scientific floating keyboard
 * Doesn't pretend to be a view
 */
class FloatingKeyboardController
{

    // The callback receives the snippet, an integer caret offset and a Boolean. sendInput always
    // passes false for the Boolean. The host can replace the callback at any time, and the next
    // click uses the new one.
    private var inputToWebviewCallback: (String, Int, Boolean) -> Unit = { _, _, _ -> }

    fun setInputToWebviewCallback(inputToWebviewCallback: (String, Int, Boolean) -> Unit)
    {
        this.inputToWebviewCallback = inputToWebviewCallback
    }

    private var deletePressed: () -> Unit = {}

    fun setDeletePressed(deletePressed: () -> Unit)
    {
        this.deletePressed = deletePressed
    }

    private var leftPressed: () -> Unit = {}

    fun setLeftPressed(leftPressed: () -> Unit)
    {
        this.leftPressed = leftPressed
    }

    private var rightPressed: () -> Unit = {}

    fun setRightPressed(rightPressed: () -> Unit)
    {
        this.rightPressed = rightPressed
    }

    // An id not matched by any branch does nothing. The when has no else branch, so unknown
    // buttons never reach any callback.
    fun onKeyButtonClicked(buttonId: Int)
    {
        when (buttonId)
        {
            R.id.button_key_0 -> sendInput("0", 0)
            R.id.button_key_1 -> sendInput("1", 0)
            R.id.button_key_2 -> sendInput("2", 0)
            R.id.button_key_3 -> sendInput("3", 0)
            R.id.button_key_4 -> sendInput("4", 0)
            R.id.button_key_5 -> sendInput("5", 0)
            R.id.button_key_6 -> sendInput("6", 0)
            R.id.button_key_7 -> sendInput("7", 0)
            R.id.button_key_8 -> sendInput("8", 0)
            R.id.button_key_9 -> sendInput("9", 0)

            R.id.button_key_var_pi -> sendInput("\\pi", 0)

            R.id.button_key_minus -> sendInput("-", 0)
            R.id.button_key_plus -> sendInput("+", 0)
            R.id.button_key_times -> sendInput("\\cdot", 0)

            R.id.button_key_sqrt_n -> sendInput("\\nthroot", 2)
            R.id.button_key_fraction -> sendInput("\\frac{}{}", 2)
            R.id.button_key_power -> sendInput("e^{}", 1)
            R.id.button_key_exponent -> sendInput("^{}", 1)
            R.id.button_key_sqrt_x -> sendInput("\\sqrt{}", 1)

            R.id.button_key_left -> leftPressed.invoke()
            R.id.button_key_right -> rightPressed.invoke()
            R.id.button_key_back -> deletePressed.invoke()
        }
    }

    // Every snippet goes out with the third argument fixed at false. Callers only choose the text
    // and the offset.
    private fun sendInput(keySyntax: String, caretOffset: Int)
    {
        inputToWebviewCallback.invoke(keySyntax, caretOffset, false)
    }
}
