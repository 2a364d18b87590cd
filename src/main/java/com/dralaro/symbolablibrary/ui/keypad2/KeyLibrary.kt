package com.dralaro.symbolablibrary.ui.keypad2

import keypad.LatexToken

object KeyLibrary {
    val registry = LinkedHashMap<Any, Any?>()

    fun keyId(tapAction: LatexToken): String {
        // A key and its moveBack together form the id, so the same token with a different cursor
        // offset gets a separate id.
        return "${tapAction.key}_____${tapAction.moveBack}"
    }
}
