/*
 * Builds the basic math keypad as four rows of seven keys: three function keys on the left, white
 * number keys in the middle and GrayRed operators on the right. Most keys carry secondaries, which
 * are alternate KeyDescriptors attached to the primary key, such as [ behind ( or \cdot behind
 * \times. The rows go to KeypadPanel with dark hairline separators and addKeyPressesToHistory =
 * true.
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
 * The digits and the dot use Theme.White and set no sizeOverride, while every other key names a
 * drawable.
 */
private fun createPanels(context: Context) : List<List<KeyDescriptor>> {
    // Top row: x with y and z, round brackets with their square counterparts as secondaries, 7 8
    // 9, and \div with / as its alternate.
    val mainKeys1 = listOf(
        KeyDescriptor(LatexToken("x")).apply {
            sizeOverride = R.drawable.icons_main_keys_x
            // Only the z secondary is hidden, so the key's hint shows y alone; both are in the
            // popup.
            secondaries = listOf(
                KeyDescriptor(LatexToken("y")).apply { sizeOverride = R.drawable.icons_main_keys_y },
                KeyDescriptor(LatexToken("z")).apply { sizeOverride = R.drawable.icons_main_keys_z; hidden = true }
            )
        },
        KeyDescriptor(LatexToken("(")).apply { sizeOverride = R.drawable.icons_main_keys_brackets_round_left; secondaries = listOf(KeyDescriptor(LatexToken("[")).apply { sizeOverride = R.drawable.icons_main_keys_brackets_square_left } ) },
        KeyDescriptor(LatexToken(")")).apply { sizeOverride = R.drawable.icons_main_keys_brackets_round_right; secondaries = listOf(KeyDescriptor(LatexToken("]")).apply { sizeOverride = R.drawable.icons_main_keys_brackets_square_right } ) },
        KeyDescriptor(LatexToken("7")).apply { theme = Theme.White },
        KeyDescriptor(LatexToken("8")).apply { theme = Theme.White },
        KeyDescriptor(LatexToken("9")).apply { theme = Theme.White },
        KeyDescriptor(LatexToken("\\div")).apply { sizeOverride = R.drawable.icons_main_keys_divide; theme = Theme.GrayRed; columnSpan = 1; secondaries = listOf( KeyDescriptor(LatexToken("/")).apply { sizeOverride = R.drawable.icons_main_keys_division } ) }
    )

    // ^{2} falls back to the empty power ^{}. The fraction key and its secondary use the same
    // \frac{}{} string and differ only in the integer, 2 versus 3. The fraction key also takes
    // ImageMargins.Fraction.
    val mainKeys2 = listOf(
        KeyDescriptor(LatexToken("^{2}")).apply { sizeOverride = R.drawable.icons_main_keys_square_power; secondaries = listOf(KeyDescriptor(LatexToken("^{}", 1)).apply { sizeOverride = R.drawable.icons_main_keys_empty_power } ) },
        KeyDescriptor(LatexToken("\\sqrt{}", 1)).apply { sizeOverride = R.drawable.icons_main_keys_square_root; secondaries = listOf(KeyDescriptor(LatexToken("\\nthroot", 2)).apply { sizeOverride = R.drawable.icons_main_keys_nth_root }) },
        KeyDescriptor(LatexToken("\\frac{}{}", 2)).apply { sizeOverride = R.drawable.icons_main_keys_basic_fraction; margins = ImageMargins.Fraction; secondaries = listOf(KeyDescriptor(LatexToken("\\frac{}{}", 3)).apply { sizeOverride = R.drawable.icons_main_keys_number_fraction }) },
        KeyDescriptor(LatexToken("4")).apply { theme = Theme.White },
        KeyDescriptor(LatexToken("5")).apply { theme = Theme.White },
        KeyDescriptor(LatexToken("6")).apply { theme = Theme.White },
        KeyDescriptor(LatexToken("\\times")).apply { sizeOverride = R.drawable.icons_main_keys_times; theme = Theme.GrayRed; columnSpan = 1; secondaries = listOf(KeyDescriptor(LatexToken("\\cdot")).apply { sizeOverride = R.drawable.icons_main_keys_dot} ) }
    )

    // The indefinite integral's secondary is the bounded form passing 6. The d/dx key uses
    // ImageMargins.Differentials, and its secondary is the sum from n=0 to infinity rather than
    // another derivative.
    val mainKeys3 = listOf(
        KeyDescriptor(LatexToken("\\int\\:dx", 2)).apply { sizeOverride = R.drawable.icons_main_keys_integral; secondaries = listOf(KeyDescriptor(LatexToken("\\int _{}^{}\\:dx", 6)).apply { sizeOverride = R.drawable.icons_main_keys_integral_2_boxes } ) },
        KeyDescriptor(LatexToken("\\frac{d}{dx}\\left(\\right)", 1)).apply { sizeOverride = R.drawable.icons_main_keys_d_dx; margins = ImageMargins.Differentials; secondaries = listOf(KeyDescriptor(LatexToken("\\sum_{n=0}^{\\infty}\\:", 2)).apply { sizeOverride = R.drawable.icons_main_keys_sigma }) },
        KeyDescriptor(LatexToken("\\lim_{x\\to\\infty}\\left(\\right)", 3)).apply { sizeOverride = R.drawable.icons_main_keys_limit; secondaries = listOf(KeyDescriptor(LatexToken("\\infty")).apply { sizeOverride = R.drawable.icons_main_keys_infinity }) },
        KeyDescriptor(LatexToken("1")).apply { theme = Theme.White },
        KeyDescriptor(LatexToken("2")).apply { theme = Theme.White },
        KeyDescriptor(LatexToken("3")).apply { theme = Theme.White },
        KeyDescriptor(LatexToken("-")).apply { sizeOverride = R.drawable.icons_main_keys_minus; theme = Theme.GrayRed; columnSpan = 1 }
    )

    // = is GrayRed but sets no columnSpan, while \div, \times, - and + each set columnSpan = 1
    // explicitly.
    val mainKeys4 = listOf(
        KeyDescriptor(LatexToken("\\sin\\left(\\right)", 1)).apply { sizeOverride = R.drawable.icons_main_keys_sin; secondaries = listOf(KeyDescriptor(LatexToken("\\cos\\left(\\right)", 1)).apply { sizeOverride = R.drawable.icons_main_keys_cos }) },
        KeyDescriptor(LatexToken("\\log_{}\\left(\\right)", 3)).apply { sizeOverride = R.drawable.icons_main_keys_log; secondaries = listOf(KeyDescriptor(LatexToken("\\ln\\left(\\right)", 1)).apply { sizeOverride = R.drawable.icons_main_keys_ln }) },
        KeyDescriptor(LatexToken("e^{}", 1)).apply { sizeOverride = R.drawable.icons_main_keys_e_number_power_of_box; secondaries = listOf(KeyDescriptor(LatexToken("e")).apply { sizeOverride = R.drawable.icons_main_keys_e_number }) },
        KeyDescriptor(LatexToken(".")).apply { theme = Theme.White },
        KeyDescriptor(LatexToken("0")).apply { theme = Theme.White },
        KeyDescriptor(LatexToken("=")).apply { sizeOverride = R.drawable.icons_main_keys_equals; theme = Theme.GrayRed },
        KeyDescriptor(LatexToken("+")).apply { sizeOverride = R.drawable.icons_main_keys_plus; theme = Theme.GrayRed; columnSpan = 1 }
    )

    val panels = listOf(mainKeys1, mainKeys2, mainKeys3, mainKeys4)

    return panels
}

/**
 * Set up like AlgebraKeypad apart from its rows, and createPanels runs for each instance, so views
 * never share the descriptors that apply has mutated.
 */
class BasicKeypad @JvmOverloads constructor(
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
