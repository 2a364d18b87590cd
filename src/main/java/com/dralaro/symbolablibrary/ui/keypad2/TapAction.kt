package com.dralaro.symbolablibrary.ui.keypad2

import keypad.CommandInput
import keypad.ItemSource
import keypad.KeyCharacters
import keypad.LatexToken

sealed class TapAction {
    /**
     * Actions compare by their content, not by identity, so equal keys from separate instances
     * match, for example as map keys.
     */
    final override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        // Every Rotating equals every other Rotating whatever its keys, and an ItemSource compares
        // only its keyboard.
        return when (this) {
            is LatexToken -> other is LatexToken && other.moveBack == moveBack && other.key == key
            is KeyCharacters -> other is KeyCharacters && alternate == other.alternate && key == other.key
            is NoActionSpacer -> other is NoActionSpacer
            is CommandInput ->  other is CommandInput && other.command == command
            is Rotating -> other is Rotating
            is ItemSource -> other is ItemSource && keyboard == other.keyboard
        }
    }

    final override fun hashCode(): Int {
        // The hash comes from toString, so it stays consistent with equals as long as equal
        // actions print the same text.
        return toString().hashCode()
    }

    final override fun toString(): String {
        return when (this) {
            is LatexToken -> "Key: $key (moveBack: $moveBack)"
            is KeyCharacters -> "Key $key (alternate: $alternate)"
            is CommandInput -> "Command: ${command.name}"
            is ItemSource -> "Keyboard: ${keyboard.contentString as String}"
            is NoActionSpacer -> "No action - spacer"
            is Rotating -> "Rotating key"
        }
    }

    object NoActionSpacer : TapAction()
    class Rotating : TapAction() {
        var keys: List<TapAction> = emptyList()
    }
}
