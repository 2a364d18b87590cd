/*
 * Builds a three-row grid of set and logic operator keys and passes it to KeypadPanel, which
 * receives only these descriptor rows, the separator style and the history flag.
 * booleanAlgebraRows runs each time the constructor evaluates its superclass arguments, so every
 * panel instance gets its own new KeyDescriptor objects. All twelve keys share ExtraLarge margins
 * and the WhiteGray theme. They differ only in their LaTeX text and in the drawable assigned to
 * sizeOverride.
 */
package com.dralaro.symbolablibrary.ui.keypad2.panels

import android.content.Context
import android.util.AttributeSet
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.ui.keypad2.ImageMargins
import com.dralaro.symbolablibrary.ui.keypad2.Theme
import com.dralaro.symbolablibrary.ui.keypad2.KeyDescriptor
import com.dralaro.symbolablibrary.ui.keypad2.components.KeypadPanel
import com.dralaro.symbolablibrary.ui.keypad2.components.SeparatorStyle
import com.dralaro.symbolablibrary.ui.keypad2.LatexToken

/**
 * A three-row panel of set and logic operator keys. It uses dark hairline separators and, unlike
 * the chemistry bar, passes addKeyPressesToHistory = true.
 */
class BooleanAlgebraKeypad @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : KeypadPanel(
    keyDescriptorRows = booleanAlgebraRows(),
    context = context,
    attrs = attrs,
    defStyleAttr = defStyleAttr,
    separators = SeparatorStyle.HairlineDark,
    addKeyPressesToHistory = true
)

/**
 * Returns the rows in the order KeypadPanel receives them. Each of the three rows holds four keys,
 * so the grid is rectangular, unlike the chemistry bar.
 */
private fun booleanAlgebraRows(): List<List<KeyDescriptor>> {
    val row1 = listOf(
        KeyDescriptor(LatexToken("\\cup", 0)).apply {
            margins = ImageMargins.ExtraLarge
            theme = Theme.WhiteGray
            // sizeOverride is given a drawable resource id here, not a dimension. Each key names
            // its own icon.
            sizeOverride = R.drawable.icons_boolean_algebra_cap_up
        },
        KeyDescriptor(LatexToken("\\cap", 0)).apply {
            margins = ImageMargins.ExtraLarge
            theme = Theme.WhiteGray
            sizeOverride = R.drawable.icons_boolean_algebra_cap_down
        },
        KeyDescriptor(LatexToken("\\subset", 0)).apply {
            margins = ImageMargins.ExtraLarge
            theme = Theme.WhiteGray
            sizeOverride = R.drawable.icons_boolean_algebra_subset
        },
        KeyDescriptor(LatexToken("\\superset", 0)).apply {
            margins = ImageMargins.ExtraLarge
            theme = Theme.WhiteGray
            sizeOverride = R.drawable.icons_boolean_algebra_superset
        }
    )
    /**
     * The second row pairs the two or-equal set relations with the empty-set key and the
     * complement key.
     */
    val row2 = listOf(
        KeyDescriptor(LatexToken("\\subseteq", 0)).apply {
            margins = ImageMargins.ExtraLarge
            theme = Theme.WhiteGray
            sizeOverride = R.drawable.icons_boolean_algebra_subsete_underlined
        },
        KeyDescriptor(LatexToken("\\superseteq", 0)).apply {
            margins = ImageMargins.ExtraLarge
            theme = Theme.WhiteGray
            sizeOverride = R.drawable.icons_boolean_algebra_superset_underlined
        },
        KeyDescriptor(LatexToken("\\varnothing", 0)).apply {
            margins = ImageMargins.ExtraLarge
            theme = Theme.WhiteGray
            sizeOverride = R.drawable.icons_boolean_algebra_emptyset
        },
        KeyDescriptor(LatexToken("^{c}", 0)).apply {
            margins = ImageMargins.ExtraLarge
            theme = Theme.WhiteGray
            sizeOverride = R.drawable.icons_boolean_algebra_emptyset_2
        }
    )
    /**
     * The third row holds the logic operators, in the same four-key layout as the set rows above.
     */
    val row3 = listOf(
        KeyDescriptor(LatexToken("\\vee", 0)).apply {
            margins = ImageMargins.ExtraLarge
            theme = Theme.WhiteGray
            sizeOverride = R.drawable.icons_boolean_algebra_vee
        },
        KeyDescriptor(LatexToken("\\wedge", 0)).apply {
            margins = ImageMargins.ExtraLarge
            theme = Theme.WhiteGray
            sizeOverride = R.drawable.icons_boolean_algebra_wedge
        },
        KeyDescriptor(LatexToken("\\neg", 0)).apply {
            margins = ImageMargins.ExtraLarge
            theme = Theme.WhiteGray
            sizeOverride = R.drawable.icons_boolean_algebra_neg
        },
        KeyDescriptor(LatexToken("\\oplus", 0)).apply {
            margins = ImageMargins.ExtraLarge
            theme = Theme.WhiteGray
            sizeOverride = R.drawable.icons_boolean_algebra_oplus
        }
    )
    /**
     * The outer list order fixes the vertical order of the rows passed to KeypadPanel.
     */
    return listOf(row1, row2, row3)
}
