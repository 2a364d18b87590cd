/*
 * Defines a keypad panel of calculus, bracket, symbol and trigonometric keys, laid out as four
 * rows of seven top-level keys each. Most keys carry a LatexToken, which pairs a LaTeX snippet
 * with a cursorOffset. Two keys carry a CommandInput instead. Many keys also list secondaries,
 * which are further KeyDescriptor objects configured the same way as their parent. The constructor
 * hands the rows built by pages() to KeypadPanel, together with a dark hairline separator style
 * and a flag that adds key presses to history. This class adds no behaviour of its own beyond that
 * configuration.
 */
package com.dralaro.symbolablibrary.ui.keypad2.panels

import android.content.Context
import android.util.AttributeSet

import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.ui.keypad2.Command
import com.dralaro.symbolablibrary.ui.keypad2.ImageMargins
import com.dralaro.symbolablibrary.ui.keypad2.KeyDescriptor
import com.dralaro.symbolablibrary.ui.keypad2.components.KeypadPanel
import com.dralaro.symbolablibrary.ui.keypad2.components.SeparatorStyle

import com.dralaro.symbolablibrary.ui.keypad2.CommandInput
import com.dralaro.symbolablibrary.ui.keypad2.LatexToken

class FunctionsKeypad @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, columns: Int = 0) :
    KeypadPanel(context = context,
            attrs = attrs,
            defStyleAttr = columns,
            separators = SeparatorStyle.HairlineDark,
            addKeyPressesToHistory = true,
            keyDescriptorRows = pages())
{

    /**
     * pages() is a function rather than a stored value, so each call returns new lists and new
     * KeyDescriptor objects. It is private, so only this class's constructor uses it.
     */
    companion object {
        // Builds fresh key descriptors for every panel, since they are mutable.
        private fun pages(): List<List<KeyDescriptor>> = listOf(
                listOf(
                        KeyDescriptor(LatexToken("\\int\\:dx", cursorOffset=2)).apply {
                                // Every key in this file, primary or secondary, sets sizeOverride
                                // to a drawable resource id, and each key uses a distinct
                                // drawable.
                                sizeOverride = R.drawable.icons_main_keys_integral
                                // The integral family grows by one operator per entry: single,
                                // double, then triple. The cursorOffset grows with it, rising by 2
                                // for each extra integral: 2, 4, 6.
                                secondaries = listOf(
                                        KeyDescriptor(LatexToken("\\int\\int\\:dxdy", cursorOffset=4)).apply {
                                                sizeOverride = R.drawable.icons_main_keys_integral_duo
                                        },
                                        KeyDescriptor(LatexToken("\\int\\int\\int\\:dxdydz", cursorOffset=6)).apply {
                                                sizeOverride = R.drawable.icons_main_keys_integral_trio
                                        }
                                )
                            // highlighted is set on 13 top-level keys in this file and on no
                            // secondary key.
                            highlighted = true
                        },
                        KeyDescriptor(LatexToken("\\int _{}^{}\\:dx", cursorOffset=6)).apply {
                                sizeOverride = R.drawable.icons_main_keys_integral_2_boxes
                                // Each bounded variant repeats the "_{}^{}" group once per
                                // integral, and cursorOffset rises by 7 for each extra integral:
                                // 6, 13, 20.
                                secondaries = listOf(
                                        KeyDescriptor(LatexToken("\\int_{}^{}\\int_{}^{}\\:dxdy", cursorOffset=13)).apply {
                                                sizeOverride = R.drawable.icons_main_keys_integral_2_boxes_duo
                                        },
                                        KeyDescriptor(LatexToken("\\int_{}^{}\\int_{}^{}\\int_{}^{}\\:dxdydz", cursorOffset=20)).apply {
                                                sizeOverride = R.drawable.icons_main_keys_integral_2_boxes_trio
                                        }
                                )
                            highlighted = true
                        },
                        KeyDescriptor(LatexToken("\\frac{d}{dx}\\left(\\right)", cursorOffset=1)).apply {
                                // Only the derivative keys use ImageMargins.Differentials: d/dx,
                                // its two secondaries and the partial-derivative key. That makes
                                // five descriptors, and every other key keeps its default margins.
                                margins = ImageMargins.Differentials
                                sizeOverride = R.drawable.icons_main_keys_d_dx
                                // The first two derivative entries, like their parent, use
                                // cursorOffset 1. The order with empty exponent braces uses 9.
                                secondaries = listOf(
                                        KeyDescriptor(LatexToken("\\frac{d^2}{dx^2}\\left(\\right)", cursorOffset=1)).apply {
                                                margins = ImageMargins.Differentials
                                                sizeOverride = R.drawable.icons_main_keys_d_dx_power
                                        },
                                        KeyDescriptor(LatexToken("\\frac{d^{}}{dx^{}}\\left(\\right)", cursorOffset=9)).apply {
                                                margins = ImageMargins.Differentials
                                                sizeOverride = R.drawable.icons_main_keys_d_dx_boxes
                                        }
                                )
                            highlighted = true
                        },
                        KeyDescriptor(LatexToken("\\frac{\\partial}{\\partial x}", cursorOffset=0)).apply {
                                margins = ImageMargins.Differentials
                                sizeOverride = R.drawable.icons_main_keys_parcial
                        },
                        KeyDescriptor(LatexToken("\\lim_{x\\to }\\left(\\right)", cursorOffset=3)).apply {
                                sizeOverride = R.drawable.icons_main_keys_limit_x_box
                                secondaries = listOf(
                                        KeyDescriptor(LatexToken("\\lim_{x\\to -}\\left(\\right)", cursorOffset=4)).apply {
                                                sizeOverride = R.drawable.icons_main_keys_limit_x_box_minus
                                        },
                                        KeyDescriptor(LatexToken("\\lim_{x\\to +}\\left(\\right)", cursorOffset=4)).apply {
                                                sizeOverride = R.drawable.icons_main_keys_limit_x_box_plus
                                        }
                                )
                            highlighted = true
                        },
                        KeyDescriptor(LatexToken("\\sum_{n=0}^{\\infty}\\:", cursorOffset=2)).apply {
                                sizeOverride = R.drawable.icons_main_keys_sigma
                                secondaries = listOf(
                                        KeyDescriptor(LatexToken("\\product_{n=0}^{\\infty}\\:", cursorOffset=2)).apply {
                                                sizeOverride = R.drawable.icons_main_keys_product
                                        }
                                )
                        },
                        KeyDescriptor(LatexToken("\\pi", cursorOffset=0)).apply {
                                sizeOverride = R.drawable.icons_main_keys_pi
                            // pi is the last key of the first row, and columnSpan is set
                            // explicitly to 1 here.
                            columnSpan = 1
                        }),
                listOf(
                        KeyDescriptor(LatexToken("\\left( \\right)", cursorOffset=1)).apply {
                                // The second row opens with the grouping keys. Round brackets come
                                // first, with curly and square brackets as secondaries, and all
                                // three use cursorOffset 1.
                                sizeOverride = R.drawable.icons_main_keys_brackets_round_dou
                            highlighted = true
                                secondaries = listOf(
                                        KeyDescriptor(LatexToken("\\left\\{ \\right\\}", cursorOffset=1)).apply {
                                                sizeOverride = R.drawable.icons_secondary_keys_containers_brakets_curly
                                        },
                                        KeyDescriptor(LatexToken("\\left[ \\right]", cursorOffset=1)).apply {
                                                sizeOverride = R.drawable.icons_main_keys_brakets_square
                                        }
                                )
                        },
                        KeyDescriptor(LatexToken("^{ \\prime }", cursorOffset=0)).apply {
                                // The prime key inserts a superscript prime with cursorOffset 0.
                                // Its only secondary is the double prime, which also uses offset
                                // 0.
                                sizeOverride = R.drawable.icons_main_keys_box_apostrophe
                                secondaries = listOf(
                                        KeyDescriptor(LatexToken("^{ \\prime \\prime }", cursorOffset=0)).apply {
                                                sizeOverride = R.drawable.icons_main_keys_box_double_comma
                                        }
                                )
                        },
                        KeyDescriptor(LatexToken("\\lceil \\rceil", cursorOffset=1)).apply {
                                // Ceiling and floor are paired on one key, each with cursorOffset
                                // 1.
                                sizeOverride = R.drawable.icons_main_keys_ceiling
                                secondaries = listOf(
                                        KeyDescriptor(LatexToken("\\lfloor \\rfloor", cursorOffset=1)).apply {
                                                sizeOverride = R.drawable.icons_main_keys_floor
                                        }
                                )
                        },
                        KeyDescriptor(LatexToken("\\left|\\right|", cursorOffset=1)).apply {
                                // The absolute-value key has no secondaries and uses cursorOffset
                                // 1, like the other delimiter pairs in this row.
                                sizeOverride = R.drawable.icons_main_keys_box
                        },
                        KeyDescriptor(LatexToken("_{}", cursorOffset=1)).apply {
                                // An empty subscript group with cursorOffset 1.
                                sizeOverride = R.drawable.icons_main_keys_unknown
                        },
                        KeyDescriptor(CommandInput(Command.InsertBoolean)).apply {
                                // This key and the matrix key are the only two driven by
                                // CommandInput rather than a LatexToken. They are also the only
                                // keys that set enabled = true.
                                enabled = true
                                sizeOverride = R.drawable.icons_main_keys_u
                            highlighted = true
                        },
                        KeyDescriptor(CommandInput(Command.InsertMatrix)).apply {
                                enabled = true
                                sizeOverride = R.drawable.icons_main_keys_matrices
                        }),
                listOf(
                        KeyDescriptor(LatexToken("n", cursorOffset=0)).apply {
                                // The third row starts with single-symbol keys that insert plain
                                // text with cursorOffset 0.
                                sizeOverride = R.drawable.icons_main_keys_n
                        },
                        KeyDescriptor(LatexToken("i", cursorOffset=0)).apply {
                                sizeOverride = R.drawable.icons_main_keys_i_imaginary_unit
                        },
                        KeyDescriptor(LatexToken("f\\left(x\\right)=", cursorOffset=0)).apply {
                                // The f(x) and g(x) snippets end with "=", and both use
                                // cursorOffset 0.
                                sizeOverride = R.drawable.icons_main_keys_f_x
                            highlighted = true
                                secondaries = listOf(
                                        KeyDescriptor(LatexToken("g\\left(x\\right)=", cursorOffset=0)).apply {
                                                sizeOverride = R.drawable.icons_main_keys_g_x
                                        }
                                )
                        },
                        KeyDescriptor(LatexToken(" nPr ", cursorOffset=0)).apply {
                                // nPr and nCr are inserted as text padded with a space on each
                                // side, and both use cursorOffset 0.
                                sizeOverride = R.drawable.icons_main_keys_n_pr
                                secondaries = listOf(
                                        KeyDescriptor(LatexToken(" nCr ", cursorOffset=0)).apply {
                                                sizeOverride = R.drawable.icons_main_keys_n_cr
                                        }
                                )
                        },
                        KeyDescriptor(LatexToken("(f\\circ g)", cursorOffset=0)).apply {
                                // Composition is inserted as a parenthesised "f\circ g" with
                                // cursorOffset 0.
                                sizeOverride = R.drawable.icons_main_keys_fog
                        },
                        KeyDescriptor(LatexToken("\\theta", cursorOffset=0)).apply {
                                sizeOverride = R.drawable.icons_main_keys_theta
                        },
                        KeyDescriptor(LatexToken("\\infty", cursorOffset=0)).apply {
                                // Infinity closes the third row.
                                sizeOverride = R.drawable.icons_main_keys_infinity
                        }),
                listOf(
                        KeyDescriptor(LatexToken("\\sin\\left(\\right)", cursorOffset=1)).apply {
                                // The fourth row holds six trigonometric keys. Each has three
                                // secondaries in the same order: inverse, hyperbolic, then inverse
                                // hyperbolic. Every primary and secondary trig snippet uses
                                // cursorOffset 1.
                                sizeOverride = R.drawable.icons_main_keys_sin
                                secondaries = listOf(
                                        KeyDescriptor(LatexToken("\\arcsin\\left(\\right)", cursorOffset=1)).apply {
                                                sizeOverride = R.drawable.icons_main_keys_asin
                                        },
                                        KeyDescriptor(LatexToken("\\sinh\\left(\\right)", cursorOffset=1)).apply {
                                                sizeOverride = R.drawable.icons_main_keys_sinh
                                        },
                                        KeyDescriptor(LatexToken("\\arcsinh\\left(\\right)", cursorOffset=1)).apply {
                                                sizeOverride = R.drawable.icons_main_keys_asinh
                                        }
                                )
                            highlighted = true
                        },
                        KeyDescriptor(LatexToken("\\cos\\left(\\right)", cursorOffset=1)).apply {
                                sizeOverride = R.drawable.icons_main_keys_cos
                                secondaries = listOf(
                                        KeyDescriptor(LatexToken("\\arccos\\left(\\right)", cursorOffset=1)).apply {
                                                sizeOverride = R.drawable.icons_main_keys_acos
                                        },
                                        KeyDescriptor(LatexToken("\\cosh\\left(\\right)", cursorOffset=1)).apply {
                                                sizeOverride = R.drawable.icons_main_keys_cosh
                                        },
                                        KeyDescriptor(LatexToken("\\arccosh\\left(\\right)", cursorOffset=1)).apply {
                                                sizeOverride = R.drawable.icons_main_keys_acosh
                                        }
                                )
                            highlighted = true
                        },
                        KeyDescriptor(LatexToken("\\tan\\left( \\right)", cursorOffset=1)).apply {
                                // The tan, sec, cot and csc primaries write "\left( \right)" with
                                // an inner space, while their secondaries and the sin and cos
                                // primaries write "\left(\right)" without one. cursorOffset is 1
                                // in both forms.
                                sizeOverride = R.drawable.icons_main_keys_tan
                                secondaries = listOf(
                                        KeyDescriptor(LatexToken("\\arctan\\left(\\right)", cursorOffset=1)).apply {
                                                sizeOverride = R.drawable.icons_main_keys_atan
                                        },
                                        KeyDescriptor(LatexToken("\\tanh\\left(\\right)", cursorOffset=1)).apply {
                                                sizeOverride = R.drawable.icons_main_keys_tanh
                                        },
                                        KeyDescriptor(LatexToken("\\arctanh\\left(\\right)", cursorOffset=1)).apply {
                                                sizeOverride = R.drawable.icons_main_keys_atanh
                                        }
                                )
                            highlighted = true
                        },
                        KeyDescriptor(LatexToken("\\sec\\left( \\right)", cursorOffset=1)).apply {
                                sizeOverride = R.drawable.icons_main_keys_sec
                                secondaries = listOf(
                                        KeyDescriptor(LatexToken("\\arcsec\\left(\\right)", cursorOffset=1)).apply {
                                                sizeOverride = R.drawable.icons_main_keys_asec
                                        },
                                        KeyDescriptor(LatexToken("\\sech\\left(\\right)", cursorOffset=1)).apply {
                                                sizeOverride = R.drawable.icons_main_keys_sech
                                        },
                                        KeyDescriptor(LatexToken("\\arcsech\\left(\\right)", cursorOffset=1)).apply {
                                                sizeOverride = R.drawable.icons_main_keys_asech
                                        }
                                )
                            highlighted = true
                        },
                        KeyDescriptor(LatexToken("\\cot\\left( \\right)", cursorOffset=1)).apply {
                                sizeOverride = R.drawable.icons_main_keys_cot
                                secondaries = listOf(
                                        KeyDescriptor(LatexToken("\\arccot\\left(\\right)", cursorOffset=1)).apply {
                                                sizeOverride = R.drawable.icons_main_keys_acot
                                        },
                                        KeyDescriptor(LatexToken("\\coth\\left(\\right)", cursorOffset=1)).apply {
                                                sizeOverride = R.drawable.icons_main_keys_coth
                                        },
                                        KeyDescriptor(LatexToken("\\arccoth\\left(\\right)", cursorOffset=1)).apply {
                                                sizeOverride = R.drawable.icons_main_keys_acoth
                                        }
                                )
                            // cot sets columnSpan to 1. The next key, csc, is the only key in this
                            // file given a columnSpan of 2.
                            columnSpan = 1
                            highlighted = true
                        },
                        KeyDescriptor(LatexToken("\\csc\\left( \\right)", cursorOffset=1)).apply {
                                sizeOverride = R.drawable.icons_main_keys_csc
                                secondaries = listOf(
                                        KeyDescriptor(LatexToken("\\arccsc\\left(\\right)", cursorOffset=1)).apply {
                                                sizeOverride = R.drawable.icons_main_keys_acsc
                                        },
                                        KeyDescriptor(LatexToken("\\csch\\left(\\right)", cursorOffset=1)).apply {
                                                sizeOverride = R.drawable.icons_main_keys_csch
                                        },
                                        KeyDescriptor(LatexToken("\\arccsch\\left(\\right)", cursorOffset=1)).apply {
                                                sizeOverride = R.drawable.icons_main_keys_acsch
                                        }
                                )
                            // csc is the only key whose columnSpan is 2, which gives the fourth
                            // row a larger total span than its key count of seven.
                            columnSpan = 2
                            highlighted = true
                        },
                        KeyDescriptor(LatexToken("^{\\circ}", cursorOffset=0)).apply {
                                // The degree superscript is the last key of the last row. It uses
                                // cursorOffset 0 and has no secondaries.
                                sizeOverride = R.drawable.icons_main_keys_degree
                        })
        )
    }
}
