/*
 * Builds the row of candidate keys shown in the long-press popup: a horizontal, centered, padded
 * strip on a dark gray background with one LaTeX-rendered button per key. Each button reports its
 * own key to the given listener when clicked.
 */
package com.dralaro.symbolablibrary.ui.keypad

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.ui.latex.LaTeXButton
import app.keypad.KeyboardKey
import androidx.core.content.ContextCompat

class LongPressKeyDetailView @JvmOverloads constructor(context: Context, val attributeSet: AttributeSet? = null, @Suppress("SameParameterValue") val style: Int = DEFAULT_STYLE) :
    LinearLayout(context, attributeSet, style) {

    companion object {
        const val DEFAULT_STYLE = 0
    }

    /**
     * Appends buttons without removing earlier ones, so calling it twice shows both sets; an empty
     * list leaves only the padded background.
     */
    fun setKeys(keys: List<KeyboardKey>, listener: LongKeyPressDetailViewListener) {
        val buttonHeight = resources.getDimension(R.dimen.sy_keypad_button_height).toInt()
        val buttonMarginEnd = resources.getDimension(R.dimen.key_margin_end).toInt()
        val paddingVal = resources.getDimension(R.dimen.key_padding).toInt()
        keys.forEach {key ->
            val btn = LaTeXButton(context, attributeSet, style)
            btn.overrideDarkMode = true
            btn.formula = key.latex
            btn.setPadding(paddingVal, paddingVal, paddingVal, paddingVal)
            btn.setBackgroundResource(R.drawable.main_btn)
            btn.contentDescription = key.latex
            btn.setOnClickListener { listener.onKeySelected(key) }
            // Each button gets the fixed keypad button height and only as much width as its
            // formula needs.
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeight)
            lp.marginEnd = buttonMarginEnd
            addView(btn, lp)
        }
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val marginVal = resources.getDimension(R.dimen.overlay_key_margin).toInt()
        setPadding(marginVal, marginVal, marginVal, marginVal)
        setBackgroundColor(ContextCompat.getColor(context, R.color.dark_gray))
    }

}
