package com.dralaro.symbolablibrary.ui.keypad2.components

import android.content.Context
import android.util.AttributeSet

/**
 * Starts with no rows; forPopup selects the white backgrounds.
 */
class KeypadPopupDetailView @JvmOverloads constructor (
    context: Context, attrs: AttributeSet?, defStyleAttr: Int,
) : KeypadPanel(
    keyDescriptorRows = listOf(),
    context = context,
    attrs = attrs,
    defStyleAttr = defStyleAttr,
    forPopup = true,
)
