/*
 * Builds a single-row strip of control keys: a keyboard switcher, cursor left and right, new line,
 * backspace and Go. Five keys send a CommandInput, and the switcher instead holds
 * TapAction.Rotating with secondaries that each wrap a keyboard in an ItemSource. No separators or
 * history flag are passed, so KeypadPanel's defaults apply.
 */
package com.dralaro.symbolablibrary.ui.keypad2.panels

import android.content.Context
import android.util.AttributeSet
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.ui.keypad2.Command
import com.dralaro.symbolablibrary.ui.keypad2.ImageMargins
import com.dralaro.symbolablibrary.ui.keypad2.Keyboard
import com.dralaro.symbolablibrary.ui.keypad2.Ratio
import com.dralaro.symbolablibrary.ui.keypad2.TapAction
import com.dralaro.symbolablibrary.ui.keypad2.Theme
import com.dralaro.symbolablibrary.ui.keypad2.KeyDescriptor
import com.dralaro.symbolablibrary.ui.keypad2.components.KeypadPanel
import com.dralaro.symbolablibrary.ui.keypad2.CommandInput
import com.dralaro.symbolablibrary.ui.keypad2.ItemSource
import com.dralaro.symbolablibrary.ui.keypad2.Keyboard.MainKeyboardHolder
import com.dralaro.symbolablibrary.ui.keypad2.Keyboard.MathKeyboardHolder

/**
 * Returns the keys in display order from left to right, with the switcher first even though it is
 * declared after the four command keys.
 */
private fun createKeys() : List<KeyDescriptor> {
    // The four command keys share one look: the ControlKey theme, an Unbounded ratio, small image
    // margins and a scale of 24/140, about 0.171.
    val stepLeft = KeyDescriptor(CommandInput(Command.MoveLeft)).apply {
        sizeOverride = R.drawable.icons_actions_panel_step_left
        theme = Theme.ControlKey
        ratio = Ratio.Unbounded
        scale = 24f / 140f
        margins = ImageMargins.Small
    }

    val stepRight = KeyDescriptor(CommandInput(Command.MoveRight)).apply {
        sizeOverride = R.drawable.icons_actions_panel_step_right
        theme = Theme.ControlKey
        ratio = Ratio.Unbounded
        scale = 24f / 140f
        margins = ImageMargins.Small
    }

    val newLine = KeyDescriptor(CommandInput(Command.NewLine)).apply {
        sizeOverride = R.drawable.icons_actions_panel_new_line
        theme = Theme.ControlKey
        ratio = Ratio.Unbounded
        scale = 24f / 140f
        margins = ImageMargins.Small
    }

    val backspace = KeyDescriptor(CommandInput(Command.Backspace)).apply {
        sizeOverride = R.drawable.icons_actions_panel_backspace
        theme = Theme.ControlKey
        ratio = Ratio.Unbounded
        scale = 24f / 140f
        margins = ImageMargins.Small
    }


    // Sets no sizeOverride of its own. Its secondaries offer the ABC, Greek and Chemistry main
    // keyboards and the Basic math keyboard, each with an icon, and highlighted is set on no other
    // key.
    val keyboardSelector = KeyDescriptor(TapAction.Rotating()).apply {
        theme = Theme.ControlKey
        secondaries = listOf(
            KeyDescriptor(ItemSource(MainKeyboardHolder(Keyboard.MainKeyboard.ABC))).apply { sizeOverride = R.drawable.ic_icons_keyboards_abc },
            KeyDescriptor(ItemSource(MainKeyboardHolder(Keyboard.MainKeyboard.Greek))).apply { sizeOverride = R.drawable.icons_keyboards_greek },
            KeyDescriptor(ItemSource(MainKeyboardHolder(Keyboard.MainKeyboard.Chemistry))).apply { sizeOverride = R.drawable.icons_keyboards_chemistry },
            KeyDescriptor(ItemSource(MathKeyboardHolder(Keyboard.MathKeyboard.Basic()))).apply { sizeOverride = R.drawable.icons_keyboards_basic }
        )
        highlighted = true
        ratio = Ratio.Unbounded
        scale = 24f / 140f
        margins = ImageMargins.Small
    }

    // Go sets only the GO theme and a smaller scale of 20/140, about 0.143, leaving ratio and
    // margins at the KeyDescriptor defaults.
    val goButton = KeyDescriptor(CommandInput(Command.Go)).apply {
        theme = Theme.GO
        scale = 20f / 140f
    }

    return listOf(
        keyboardSelector,
        stepLeft,
        stepRight,
        newLine,
        backspace,
        goButton
    )

}

/**
 * Wraps createKeys() in a one-element list so KeypadPanel sees a single row, and each instance
 * gets freshly built descriptors.
 */
class BasicControlsStrip @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : KeypadPanel(
    keyDescriptorRows = listOf(createKeys()),
    context = context,
    attrs = attributeSet,
    defStyleAttr = defStyleAttr
)
