package com.dralaro.symbolablibrary.ui.keypad2.panels

import keypad.Choices
import android.content.Context
import android.util.AttributeSet
import com.dralaro.symbolablibrary.ui.keypad2.components.KeypadPanel
import com.dralaro.symbolablibrary.ui.keypad2.components.SeparatorStyle

/**
 * Panel showing Choices.recent with dark hairline separators; the two false flags and 96 go
 * straight to KeypadPanel.
 */
class RecentKeypad
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :

    KeypadPanel(Choices.recent, context , attrs , defStyleAttr , SeparatorStyle.HairlineDark , false, false, 96) {

}
