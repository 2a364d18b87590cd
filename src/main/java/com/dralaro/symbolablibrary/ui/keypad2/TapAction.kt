/*
 * Defines the actions a keypad key can perform on tap, with value equality so equal actions
 * compare and hash alike; KeypadPressListener dispatches on these subtypes.
 */
package com.dralaro.symbolablibrary.ui.keypad2

sealed class TapAction {
    /**
     * Subtypes compare by their fields; any two Rotating keys are equal whatever their actions,
     * and null or a different subtype is never equal.
     */
    final override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        return when (this) {
            is LatexToken -> other is LatexToken && other.cursorOffset == cursorOffset && other.latex == latex
            is KeyCharacters -> other is KeyCharacters && alternate == other.alternate && normal == other.normal
            is NoActionSpacer -> other is NoActionSpacer
            is CommandInput ->  other is CommandInput && other.command == command
            is Rotating -> other is Rotating
            is ItemSource -> other is ItemSource && keyboard == other.keyboard
        }
    }

    /**
     * Hashes the description, which carries the fields that equals checks for LatexToken,
     * KeyCharacters and CommandInput.
     */
    final override fun hashCode(): Int {
        return toString().hashCode()
    }

    final override fun toString(): String {
        return when (this) {
            is LatexToken -> "Key: $latex (moveBack: $cursorOffset)"
            is KeyCharacters -> "Key $normal (alternate: $alternate)"
            is CommandInput -> "Command: ${command.name}"
            is ItemSource -> "Keyboard: ${keyboard.name}"
            is NoActionSpacer -> "No action - spacer"
            is Rotating -> "Rotating key"
        }
    }

    object NoActionSpacer : TapAction()
    class Rotating : TapAction() {
        /**
         * Candidate actions; KeypadPressListener picks one by the state's rotation index.
         */
        var actions: List<TapAction> = emptyList()
    }
}

/** Inserts [latex], then moves the caret back by [cursorOffset] places. */
class LatexToken(val latex: String, val cursorOffset: Int = 0) : TapAction()

/** Types [normal], or [alternate] while shift is on. */
class KeyCharacters(val normal: String, val alternate: String) : TapAction()

/**
 * Runs a keypad command such as backspace, cursor moves, shift or opening a picker.
 */
class CommandInput(val command: Command) : TapAction()

/** Switches the keypad to [keyboard]. */
class ItemSource(val keyboard: Keyboard) : TapAction()
