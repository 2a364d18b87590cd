/*
 * Builds the algebra keypad, a view with four rows of seven keys that KeypadPanel lays out from
 * KeyDescriptor lists. Most keys insert a LatexToken, and one key sends a CommandInput instead.
 * Each key names its icon drawable through sizeOverride. The constructor adds dark hairline
 * separators and passes addKeyPressesToHistory = true.
 */
package com.dralaro.symbolablibrary.ui.keypad2.panels

import android.content.Context
import android.util.AttributeSet
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.ui.keypad2.Command
import com.dralaro.symbolablibrary.ui.keypad2.KeyDescriptor
import com.dralaro.symbolablibrary.ui.keypad2.components.KeypadPanel
import com.dralaro.symbolablibrary.ui.keypad2.components.SeparatorStyle
import com.dralaro.symbolablibrary.ui.keypad2.CommandInput
import com.dralaro.symbolablibrary.ui.keypad2.LatexToken

/**
 * Returns the rows from top to bottom, with each inner list read left to right, and every row
 * holds seven keys. Top-level private visibility keeps this function inside this file, so
 * BasicKeypad's function of the same name does not clash with it.
 */
private fun createPanels(context: Context) : List<List<KeyDescriptor>> {
    // Variables followed by the long-arithmetic templates; long division passes the integer 2 to
    // its token, while the others pass only the string.
    val algebraKeys1 = listOf(
        KeyDescriptor(LatexToken("x")).apply { sizeOverride = R.drawable.icons_main_keys_x },
        KeyDescriptor(LatexToken("y")).apply { sizeOverride = R.drawable.icons_main_keys_y },
        KeyDescriptor(LatexToken("z")).apply { sizeOverride = R.drawable.icons_main_keys_z },
        KeyDescriptor(LatexToken("long\\:division\\:\\frac{}{}", 2)).apply { sizeOverride = R.drawable.icons_main_keys_long_division },
        KeyDescriptor(LatexToken("long\\:multiplication\\:")).apply { sizeOverride = R.drawable.icons_main_keys_long_times },
        KeyDescriptor(LatexToken("long\\:addition\\:")).apply { sizeOverride = R.drawable.icons_main_keys_long_plus },
        KeyDescriptor(LatexToken("long\\:subtraction\\:")).apply { sizeOverride = R.drawable.icons_main_keys_long_minus }
    )

    // Logarithms and bracket pairs: base 10, base 2, ln and the three bracket pairs pass 1, while
    // the empty-base log passes 3, the same token BasicKeypad puts on its fourth row.
    val algebraKeys2 = listOf(
        KeyDescriptor(LatexToken("\\log_{10}\\left(\\right)", 1)).apply { sizeOverride = R.drawable.icons_main_keys_log_10 },
        KeyDescriptor(LatexToken("\\log_{2}\\left(\\right)", 1)).apply { sizeOverride = R.drawable.icons_main_keys_log_2 },
        KeyDescriptor(LatexToken("\\log_{}\\left(\\right)", 3)).apply { sizeOverride = R.drawable.icons_main_keys_log },
        KeyDescriptor(LatexToken("\\ln\\left(\\right)", 1)).apply { sizeOverride = R.drawable.icons_main_keys_ln },
        KeyDescriptor(LatexToken("\\left( \\right)", 1)).apply { sizeOverride = R.drawable.icons_main_keys_brackets_round_dou },
        KeyDescriptor(LatexToken("\\left\\{ \\right\\}", 1)).apply { sizeOverride = R.drawable.icons_main_keys_brakets_curly },
        KeyDescriptor(LatexToken("\\left[ \\right]", 1)).apply { sizeOverride = R.drawable.icons_main_keys_brakets_square }
    )

    // The last key wraps Command.SystemOfEquations in a CommandInput rather than a LatexToken, and
    // it takes its icon from the actions-panel drawables.
    val algebraKeys3 = listOf(
        KeyDescriptor(LatexToken("\\lt")).apply { sizeOverride = R.drawable.icons_main_keys_less_than_sign },
        KeyDescriptor(LatexToken("\\gt")).apply { sizeOverride = R.drawable.icons_main_keys_greater_than_sign },
        KeyDescriptor(LatexToken("\\leq")).apply { sizeOverride = R.drawable.icons_main_keys_less_than_or_equal_to },
        KeyDescriptor(LatexToken("\\geq")).apply { sizeOverride = R.drawable.icons_main_keys_greater_than_or_equal_to },
        KeyDescriptor(LatexToken("\\land")).apply { sizeOverride = R.drawable.icons_main_keys_and },
        KeyDescriptor(LatexToken("\\lor")).apply { sizeOverride = R.drawable.icons_main_keys_or },
        KeyDescriptor(CommandInput(Command.SystemOfEquations)).apply { sizeOverride = R.drawable.icons_actions_panel_system_of_equations }

    )

    // The semicolon and colon keys map to the punctuation and punctuation_2 icons.
    val algebraKeys4 = listOf(
        KeyDescriptor(LatexToken("%")).apply { sizeOverride = R.drawable.icons_main_keys_percent },
        KeyDescriptor(LatexToken("!")).apply { sizeOverride = R.drawable.icons_main_keys_factorial },
        KeyDescriptor(LatexToken(",")).apply { sizeOverride = R.drawable.icons_main_keys_comma },
        KeyDescriptor(LatexToken(";")).apply { sizeOverride = R.drawable.icons_main_keys_punctuation },
        KeyDescriptor(LatexToken(":")).apply { sizeOverride = R.drawable.icons_main_keys_punctuation_2 },
        KeyDescriptor(LatexToken("\\neq")).apply { sizeOverride = R.drawable.icons_main_keys_not_equal },
        KeyDescriptor(LatexToken("\\ast")).apply { sizeOverride = R.drawable.icons_main_keys_asterisk }
    )

    val panels = listOf(algebraKeys1, algebraKeys2, algebraKeys3, algebraKeys4)

    return panels
}

/**
 * Each instance calls createPanels again, so views never share the descriptors that apply has
 * mutated.
 */
class AlgebraKeypad @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : KeypadPanel(
    keyDescriptorRows = createPanels(context),
    context = context,
    attrs = attributeSet,
    defStyleAttr = defStyleAttr,
    separators = SeparatorStyle.HairlineDark,
    addKeyPressesToHistory = true
)
