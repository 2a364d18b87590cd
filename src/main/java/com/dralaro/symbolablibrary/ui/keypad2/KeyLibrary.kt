package com.dralaro.symbolablibrary.ui.keypad2

/**
 * The gray copies of the keys that history-enabled panels show, by key id, for the recents panel.
 */
object KeyLibrary {
    val descriptorsByKey = LinkedHashMap<String, KeyDescriptor>()

    fun keyId(tapAction: LatexToken): String {
        // A key and its cursor offset together form the id, so the same token with a different
        // cursor offset gets a separate id.
        return "${tapAction.latex}_____${tapAction.cursorOffset}"
    }
}
