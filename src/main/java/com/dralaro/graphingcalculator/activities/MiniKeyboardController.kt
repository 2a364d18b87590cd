package com.dralaro.graphingcalculator.activities

/**
 * Decouples the keyboard from its owner, so that showing, hiding, clearing and
 * key handling can be supplied by whatever is appropriate.
 */
class MiniKeyboardController {
    var keyPressHandler: (String, Int, Boolean) -> Unit = { _, _, _ -> }
    var onShow: () -> Unit = {}
    var onHide: () -> Unit = {}
    var onClear: () -> Unit = {}

    /**
     * The third argument is always true here; unset handlers default to no-ops.
     */
    fun insertKey(code: String, caretPosition: Int) = keyPressHandler(code, caretPosition, true)
}
