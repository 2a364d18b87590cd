/*
 * Computes width and height measure specs for a keypad key from its Ratio, returned as a
 * width-then-height pair.
 */
package com.dralaro.symbolablibrary.ui.keypad2

import android.view.View
import android.view.View.MeasureSpec
import com.dralaro.symbolablibrary.R
import kotlin.math.round

object KeypadViewExtensions {
    fun measureRatio(view: View, ratio: Ratio, widthMeasureSpec: Int, heightMeasureSpec: Int): Pair<Int, Int> {
        return when (ratio) {
            Ratio.Square -> widthMeasureSpec to widthMeasureSpec
            Ratio.FixedSquare -> {
                // FixedSquare ignores the incoming specs and forces the same exact dimension in
                // both directions.
                val d = view.resources.getDimensionPixelSize(R.dimen.keypad2_square_fixed_height_width)
                val measuredWidthHeight = MeasureSpec.makeMeasureSpec(d.toInt(), MeasureSpec.EXACTLY)
                measuredWidthHeight to measuredWidthHeight
            }
            // Height is the width's size times the factor, keeping the width's mode; with width
            // 100 px LetterKey gives 71 and DoubleLetterKey 143, twice as tall before truncation.
            Ratio.DoubleLetterKey -> {
                val widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
                val heightMeasureSpec1 = MeasureSpec.makeMeasureSpec((MeasureSpec.getSize(widthMeasureSpec) * 1.4324324F).toInt(), widthSpecMode)
                widthMeasureSpec to heightMeasureSpec1
            }
            Ratio.LetterKey -> {
                val widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
                val heightMeasureSpec1 = MeasureSpec.makeMeasureSpec((MeasureSpec.getSize(widthMeasureSpec) * 0.7162162F).toInt(), widthSpecMode)
                widthMeasureSpec to heightMeasureSpec1
            }
            // Unbounded passes both incoming specs through unchanged.
            Ratio.Unbounded -> widthMeasureSpec to heightMeasureSpec
            Ratio.TwoThirdsHeight -> {
                val twoThirdsRightOffset = view.resources.getDimension(R.dimen.keypad2_hairline_divider_width)
                // Two-thirds of the width less half the divider width, rounded, in EXACTLY mode:
                // width 300 and divider 2 give round(200 - 1) = 199.
                val roundingOffsetInt = round(MeasureSpec.getSize(widthMeasureSpec) * (4.0 / 6.0) - twoThirdsRightOffset * 3.0 / 6.0).toInt()
                val newWidthHeight = MeasureSpec.makeMeasureSpec(roundingOffsetInt, MeasureSpec.EXACTLY)
                widthMeasureSpec to newWidthHeight
            }
        }
    }
}
