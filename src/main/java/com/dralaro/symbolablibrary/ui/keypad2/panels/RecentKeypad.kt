package com.dralaro.symbolablibrary.ui.keypad2.panels

import android.content.Context
import android.util.AttributeSet
import com.dralaro.symbolablibrary.ui.keypad2.components.KeypadPanel
import com.dralaro.symbolablibrary.ui.keypad2.components.SeparatorStyle

/**
 * Panel of the recently used keys with dark hairline separators; it starts empty and
 * Keypad2Fragment fills it with setKeys.
 */
class RecentKeypad
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :

    KeypadPanel(emptyList(), context , attrs , defStyleAttr , SeparatorStyle.HairlineDark) {

}
