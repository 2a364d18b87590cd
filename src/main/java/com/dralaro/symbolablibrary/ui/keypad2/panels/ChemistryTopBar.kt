/*
 * Supplies KeypadPanel with a two-row chemistry input bar: five operator and bracket keys, then
 * ten digit keys. chemistryRows builds new descriptors on each constructor call, while the
 * superclass arguments are evaluated. Only the first-row keys set a drawable through sizeOverride,
 * and they use Ratio.DoubleLetterKey. The digit keys set no drawable and use Ratio.LetterKey.
 * Every key uses Theme.LetterKey.
 */
package com.dralaro.symbolablibrary.ui.keypad2.panels

import android.content.Context
import android.util.AttributeSet
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.ui.keypad2.Ratio
import com.dralaro.symbolablibrary.ui.keypad2.Theme
import com.dralaro.symbolablibrary.ui.keypad2.KeyDescriptor
import com.dralaro.symbolablibrary.ui.keypad2.components.KeypadPanel
import com.dralaro.symbolablibrary.ui.keypad2.components.SeparatorStyle
import com.dralaro.symbolablibrary.ui.keypad2.LatexToken

/**
 * The chemistry top bar has two rows and thick transparent separators. It leaves
 * addKeyPressesToHistory at KeypadPanel's default.
 */
class ChemistryTopBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : KeypadPanel(
    keyDescriptorRows = chemistryRows(),
    context = context,
    attrs = attrs,
    defStyleAttr = defStyleAttr,
    separators = SeparatorStyle.ThickTransparent
)

/**
 * Returns exactly two rows. Within each row, the order of the list is the order of the keys.
 */
private fun chemistryRows(): List<List<KeyDescriptor>> {
    val row1 = listOf(
        KeyDescriptor(LatexToken("+", 0)).apply {
            sizeOverride = R.drawable.icons_main_keys_plus
            ratio = Ratio.DoubleLetterKey
            theme = Theme.LetterKey
        },
        KeyDescriptor(LatexToken("(", 0)).apply {
            sizeOverride = R.drawable.icons_main_keys_brackets_round_left
            ratio = Ratio.DoubleLetterKey
            theme = Theme.LetterKey
        },
        KeyDescriptor(LatexToken(")", 0)).apply {
            sizeOverride = R.drawable.icons_main_keys_brackets_round_right
            ratio = Ratio.DoubleLetterKey
            theme = Theme.LetterKey
        },
        KeyDescriptor(LatexToken("\\Rightarrow\\:", 0)).apply {
            sizeOverride = R.drawable.icons_chemistry_arrow
            ratio = Ratio.DoubleLetterKey
            theme = Theme.LetterKey
        },
        KeyDescriptor(LatexToken("_{}", 1)).apply {
            sizeOverride = R.drawable.icons_chemistry_underscore
            ratio = Ratio.DoubleLetterKey
            theme = Theme.LetterKey
        }
    )
    /**
     * The digit row runs 1 through 9 and then 0, giving ten LetterKey-ratio keys against the five
     * DoubleLetterKey-ratio keys of the first row.
     */
    val row2 = listOf(
        KeyDescriptor(LatexToken("1", 0)).apply { ratio = Ratio.LetterKey; theme = Theme.LetterKey },
        KeyDescriptor(LatexToken("2", 0)).apply { ratio = Ratio.LetterKey; theme = Theme.LetterKey },
        KeyDescriptor(LatexToken("3", 0)).apply { ratio = Ratio.LetterKey; theme = Theme.LetterKey },
        KeyDescriptor(LatexToken("4", 0)).apply { ratio = Ratio.LetterKey; theme = Theme.LetterKey },
        KeyDescriptor(LatexToken("5", 0)).apply { ratio = Ratio.LetterKey; theme = Theme.LetterKey },
        KeyDescriptor(LatexToken("6", 0)).apply { ratio = Ratio.LetterKey; theme = Theme.LetterKey },
        KeyDescriptor(LatexToken("7", 0)).apply { ratio = Ratio.LetterKey; theme = Theme.LetterKey },
        KeyDescriptor(LatexToken("8", 0)).apply { ratio = Ratio.LetterKey; theme = Theme.LetterKey },
        KeyDescriptor(LatexToken("9", 0)).apply { ratio = Ratio.LetterKey; theme = Theme.LetterKey },
        KeyDescriptor(LatexToken("0", 0)).apply { ratio = Ratio.LetterKey; theme = Theme.LetterKey }
    )
    /**
     * Rows of unequal length are passed together.
     */
    return listOf(row1, row2)
}
