package com.dralaro.symbolablibrary.ui.keypad2.components

import android.content.Context
import com.dralaro.symbolablibrary.ui.keypad2.KeyDescriptor

/**
 * The popup's keys in one row; forPopup selects the white backgrounds.
 */
class KeypadPopupDetailView(
    descriptors: List<KeyDescriptor>, context: Context, addKeyPressesToHistory: Boolean,
) : KeypadPanel(
    keyDescriptorRows = listOf(descriptors),
    context = context,
    attrs = null,
    defStyleAttr = 0,
    forPopup = true,
    addKeyPressesToHistory = addKeyPressesToHistory,
)
