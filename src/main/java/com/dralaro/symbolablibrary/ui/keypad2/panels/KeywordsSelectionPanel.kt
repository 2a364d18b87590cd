/*
 * Builds the column of keyword category keys: keywordRows creates one descriptor for each of six
 * Keyboard.KeywordCategory values and places each in its own single-key row. The class passes that
 * six-row list to KeypadPanel with a dark hairline separator. Each key opens a KeywordsKeyboard
 * for its category, wrapped in MathKeyboardHolder and ItemSource. The keys share the same theme,
 * ratio and image margins and differ only in category and icon.
 */
package com.dralaro.symbolablibrary.ui.keypad2.panels

import android.content.Context
import android.util.AttributeSet
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.ui.keypad2.ImageMargins
import com.dralaro.symbolablibrary.ui.keypad2.Keyboard
import com.dralaro.symbolablibrary.ui.keypad2.KeyDescriptor
import com.dralaro.symbolablibrary.ui.keypad2.Ratio
import com.dralaro.symbolablibrary.ui.keypad2.Theme
import com.dralaro.symbolablibrary.ui.keypad2.components.KeypadPanel
import com.dralaro.symbolablibrary.ui.keypad2.components.SeparatorStyle
import com.dralaro.symbolablibrary.ui.keypad2.Keyboard.MathKeyboard.KeywordsKeyboard
import com.dralaro.symbolablibrary.ui.keypad2.Keyboard.MathKeyboardHolder
import com.dralaro.symbolablibrary.ui.keypad2.ItemSource

public class KeywordsSelectionPanel @JvmOverloads constructor (context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : KeypadPanel(keywordRows(), context, attrs, defStyleAttr, SeparatorStyle.HairlineDark)
// Each keyword category key sits in its own row
private fun keywordRows(): List<List<KeyDescriptor>> {
    /**
     * The category passed to KeywordsKeyboard is what tells these keys apart.
     * Theme.KeywordCategory, Ratio.TwoThirdsHeight and ImageMargins.KeywordSelection repeat in all
     * six blocks, so a style change must be made in each one.
     */
    val recentKeywords: KeyDescriptor = KeyDescriptor(ItemSource(MathKeyboardHolder(KeywordsKeyboard(Keyboard.KeywordCategory.Recent)))).apply {
        theme = Theme.KeywordCategory
        ratio = Ratio.TwoThirdsHeight
        sizeOverride = R.drawable.icons_keywords_recently_used
        margins = ImageMargins.KeywordSelection
    }
    val algebra: KeyDescriptor = KeyDescriptor(ItemSource(MathKeyboardHolder(KeywordsKeyboard(Keyboard.KeywordCategory.Algebra)))).apply {
        theme = Theme.KeywordCategory
        ratio = Ratio.TwoThirdsHeight
        sizeOverride = R.drawable.icons_keywords_algebra_keywords // algebra
        margins = ImageMargins.KeywordSelection
        }
    val geometry: KeyDescriptor = KeyDescriptor(ItemSource(MathKeyboardHolder(KeywordsKeyboard(Keyboard.KeywordCategory.Geometry)))).apply {
        theme = Theme.KeywordCategory
        ratio = Ratio.TwoThirdsHeight
        sizeOverride = R.drawable.icons_keywords_geometry_keywords // geometry
        margins = ImageMargins.KeywordSelection
    }
    val calculus: KeyDescriptor = KeyDescriptor(ItemSource(MathKeyboardHolder(KeywordsKeyboard(Keyboard.KeywordCategory.Calculus)))).apply {
        theme = Theme.KeywordCategory
        ratio = Ratio.TwoThirdsHeight
        sizeOverride = R.drawable.icons_keywords_calculus_keywords // calculus
        margins = ImageMargins.KeywordSelection
    }
    val matrix: KeyDescriptor = KeyDescriptor(ItemSource(MathKeyboardHolder(KeywordsKeyboard(Keyboard.KeywordCategory.Matrix)))).apply {
        theme = Theme.KeywordCategory
        ratio = Ratio.TwoThirdsHeight
        sizeOverride = R.drawable.icons_keywords_matrices_keywords // matrices
        margins = ImageMargins.KeywordSelection
    }
    val functions: KeyDescriptor = KeyDescriptor(ItemSource(MathKeyboardHolder(KeywordsKeyboard(Keyboard.KeywordCategory.Functions)))).apply {
        theme = Theme.KeywordCategory
        ratio = Ratio.TwoThirdsHeight
        sizeOverride = R.drawable.icons_keywords_f_x_keywords
        margins = ImageMargins.KeywordSelection
    }

    /**
     * This order is the top-to-bottom order on screen: recent, algebra, geometry, calculus,
     * matrix, functions. Another category needs both a descriptor above and a new single-element
     * list here.
     */
    return listOf(
        listOf(recentKeywords),
        listOf(algebra),
        listOf(geometry),
        listOf(calculus),
        listOf(matrix),
        listOf(functions)
    )
    }
