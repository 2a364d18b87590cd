/*
 * Describes the English letter keypad as plain data and hands it to KeypadPanel, which handles
 * layout and input. englishPages is called inside the superclass constructor argument, so it runs
 * once for every EnglishKeypad instance, before the panel's own initialisation. Each key pairs a
 * lowercase character with its uppercase form. The vowels and n also carry accented alternates
 * through setSecondaries. Rows are listed top to bottom: three QWERTY letter rows padded with
 * spacers, then a row holding shift, the space bar and a trailing spacer.
 */
package com.dralaro.symbolablibrary.ui.keypad2.panels

import android.content.Context
import android.util.AttributeSet
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.ui.keypad2.Command
import com.dralaro.symbolablibrary.ui.keypad2.ImageMargins
import com.dralaro.symbolablibrary.ui.keypad2.Ratio
import com.dralaro.symbolablibrary.ui.keypad2.TapAction
import com.dralaro.symbolablibrary.ui.keypad2.Theme
import com.dralaro.symbolablibrary.ui.keypad2.KeyDescriptor
import com.dralaro.symbolablibrary.ui.keypad2.components.KeypadPanel
import com.dralaro.symbolablibrary.ui.keypad2.components.SeparatorStyle
import com.dralaro.symbolablibrary.ui.keypad2.KeyCharacters
import com.dralaro.symbolablibrary.ui.keypad2.LatexToken
import com.dralaro.symbolablibrary.ui.keypad2.CommandInput

class EnglishKeypad @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : KeypadPanel(
    keyDescriptorRows = englishPages(),
    context = context,
    attrs = attrs,
    defStyleAttr = defStyleAttr,
    separators = SeparatorStyle.ThickTransparent,
)

/**
 * Builds new KeyDescriptor objects on each call and configures them with apply, so no two panels
 * share mutable descriptor state. The result is a list of rows, and each row is a list of keys
 * from left to right.
 */
private fun englishPages(): List<List<KeyDescriptor>> {
    /**
     * The same NoActionSpacer action is reused for every spacer. Each spacer is still its own
     * descriptor, so its scale or ratio can be set independently.
     */
    val spacer = TapAction.NoActionSpacer

    /**
     * Ten letter keys, q to p, with no padding; the rows below are padded to line up against this
     * one.
     */
    val firstRow = listOf(
        KeyDescriptor(KeyCharacters("q", "Q")).apply {
            // Each primary letter key sets both ratio and theme. The alternates inside
            // setSecondaries set only ratio, so their theme is whatever KeyDescriptor starts with.
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        },
        KeyDescriptor(KeyCharacters("w", "W")).apply {
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        },
        KeyDescriptor(KeyCharacters("e", "E")).apply {
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
            // Five alternates for e. Each one keeps the lowercase and uppercase pairing, so shift
            // state applies to the alternates as well as to the primary key.
            setSecondaries(
                listOf(
                    KeyDescriptor(KeyCharacters("è", "È")).apply { ratio = Ratio.LetterKey },
                    KeyDescriptor(KeyCharacters("é", "É")).apply { ratio = Ratio.LetterKey },
                    KeyDescriptor(KeyCharacters("ê", "Ê")).apply { ratio = Ratio.LetterKey },
                    KeyDescriptor(KeyCharacters("ë", "Ë")).apply { ratio = Ratio.LetterKey },
                    KeyDescriptor(KeyCharacters("ę", "Ę")).apply { ratio = Ratio.LetterKey },
                )
            )
            // Every key that calls setSecondaries also sets highlighted, and no other key does.
            // Keep the two together when adding or removing alternates.
            highlighted = true
        },
        KeyDescriptor(KeyCharacters("r", "R")).apply {
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        },
        KeyDescriptor(KeyCharacters("t", "T")).apply {
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        },
        KeyDescriptor(KeyCharacters("y", "Y")).apply {
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        },
        KeyDescriptor(KeyCharacters("u", "U")).apply {
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
            setSecondaries(
                listOf(
                    KeyDescriptor(KeyCharacters("û", "Û")).apply { ratio = Ratio.LetterKey },
                    KeyDescriptor(KeyCharacters("ü", "Ü")).apply { ratio = Ratio.LetterKey },
                    KeyDescriptor(KeyCharacters("ù", "Ù")).apply { ratio = Ratio.LetterKey },
                    KeyDescriptor(KeyCharacters("ú", "Ú")).apply { ratio = Ratio.LetterKey },
                )
            )
            // columnSpan differs per key (u is 1, i is 2, o is 4), and e and a leave it
            // unset. Set it per key rather than copying it from a neighbour.
            columnSpan = 1
            highlighted = true
        },
        KeyDescriptor(KeyCharacters("i", "I")).apply {
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
            setSecondaries(
                listOf(
                    KeyDescriptor(KeyCharacters("î", "Î")).apply { ratio = Ratio.LetterKey },
                    KeyDescriptor(KeyCharacters("ï", "Ï")).apply { ratio = Ratio.LetterKey },
                    KeyDescriptor(KeyCharacters("í", "Í")).apply { ratio = Ratio.LetterKey },
                    KeyDescriptor(KeyCharacters("ì", "Ì")).apply { ratio = Ratio.LetterKey },
                )
            )
            columnSpan = 2
            highlighted = true
        },
        KeyDescriptor(KeyCharacters("o", "O")).apply {
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
            setSecondaries(
                listOf(
                    KeyDescriptor(KeyCharacters("ô", "Ô")).apply { ratio = Ratio.LetterKey },
                    KeyDescriptor(KeyCharacters("ö", "Ö")).apply { ratio = Ratio.LetterKey },
                    KeyDescriptor(KeyCharacters("ò", "Ò")).apply { ratio = Ratio.LetterKey },
                    KeyDescriptor(KeyCharacters("ó", "Ó")).apply { ratio = Ratio.LetterKey },
                    KeyDescriptor(KeyCharacters("õ", "Õ")).apply { ratio = Ratio.LetterKey },
                )
            )
            columnSpan = 4
            highlighted = true
        },
        KeyDescriptor(KeyCharacters("p", "P")).apply {
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        },
    )

    /**
     * Nine letter keys, a to l, with a spacer of scale 0.5 at each end, adding 1 in total. This
     * shifts the row inward against the ten-key row above.
     */
    val secondRow = listOf(
        KeyDescriptor(spacer).apply { scale = 0.5f },
        KeyDescriptor(KeyCharacters("a", "A")).apply {
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
            setSecondaries(
                listOf(
                    KeyDescriptor(KeyCharacters("à", "À")).apply { ratio = Ratio.LetterKey },
                    KeyDescriptor(KeyCharacters("á", "Á")).apply { ratio = Ratio.LetterKey },
                    KeyDescriptor(KeyCharacters("â", "Â")).apply { ratio = Ratio.LetterKey },
                    KeyDescriptor(KeyCharacters("ä", "Ä")).apply { ratio = Ratio.LetterKey },
                    KeyDescriptor(KeyCharacters("ã", "Ã")).apply { ratio = Ratio.LetterKey },
                    KeyDescriptor(KeyCharacters("å", "Å")).apply { ratio = Ratio.LetterKey },
                )
            )
            highlighted = true
        },
        KeyDescriptor(KeyCharacters("s", "S")).apply {
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        },
        KeyDescriptor(KeyCharacters("d", "D")).apply {
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        },
        KeyDescriptor(KeyCharacters("f", "F")).apply {
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        },
        KeyDescriptor(KeyCharacters("g", "G")).apply {
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        },
        KeyDescriptor(KeyCharacters("h", "H")).apply {
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        },
        KeyDescriptor(KeyCharacters("j", "J")).apply {
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        },
        KeyDescriptor(KeyCharacters("k", "K")).apply {
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        },
        KeyDescriptor(KeyCharacters("l", "L")).apply {
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        },
        KeyDescriptor(spacer).apply { scale = 0.5f },
    )

    /**
     * Seven letter keys, z to m. Each end carries a 0.5 spacer and a 1 spacer, for 3 in total,
     * which narrows the letters further than the row above.
     */
    val thirdRow = listOf(
        KeyDescriptor(spacer).apply { scale = 0.5f },
        KeyDescriptor(spacer).apply { scale = 1f },
        KeyDescriptor(KeyCharacters("z", "Z")).apply {
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        },
        KeyDescriptor(KeyCharacters("x", "X")).apply {
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        },
        KeyDescriptor(KeyCharacters("c", "C")).apply {
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        },
        KeyDescriptor(KeyCharacters("v", "V")).apply {
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        },
        KeyDescriptor(KeyCharacters("b", "B")).apply {
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        },
        KeyDescriptor(KeyCharacters("n", "N")).apply {
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
            // n has only two alternates, the fewest of any key with secondaries. The popup is
            // built from whatever list is passed here, however long it is.
            setSecondaries(
                listOf(
                    KeyDescriptor(KeyCharacters("ñ", "Ñ")).apply { ratio = Ratio.LetterKey },
                    KeyDescriptor(KeyCharacters("ń", "Ń")).apply { ratio = Ratio.LetterKey },
                )
            )
            highlighted = true
        },
        KeyDescriptor(KeyCharacters("m", "M")).apply {
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        },
        KeyDescriptor(spacer).apply { scale = 1f },
        KeyDescriptor(spacer).apply { scale = 0.5f },
    )

    /**
     * Three descriptors: shift, the space bar, and a spacer that balances shift on the right.
     */
    val bottomRow = listOf(
        KeyDescriptor(CommandInput(Command.Shift)).apply {
            // The trailing spacer uses the same Ratio.DoubleLetterKey. Change both together to
            // keep the space bar centred between equal slots.
            ratio = Ratio.DoubleLetterKey
            // Shift shows an icon rather than text, so sizeOverride supplies the image and the
            // small margins keep it inset.
            sizeOverride = R.drawable.icons_regular_keyboard_shift
            theme = Theme.LetterKey
            margins = ImageMargins.Small
        },
        KeyDescriptor(LatexToken("\\:", 0)).apply {
            // A scale of 3 combined with Ratio.Unbounded lets the space bar stretch across the
            // width left over by the two DoubleLetterKey slots.
            scale = 3f
            ratio = Ratio.Unbounded
            // The key shows the localised R.string.space text instead of the LaTeX source of its
            // token.
            labelOverride = R.string.space
            theme = Theme.LetterKey
            margins = ImageMargins.Small
        },
        KeyDescriptor(spacer).apply { ratio = Ratio.DoubleLetterKey },
    )

    /**
     * The list order sets the vertical order on screen, with firstRow at the top and bottomRow
     * last.
     */
    return listOf(firstRow, secondRow, thirdRow, bottomRow)
}
