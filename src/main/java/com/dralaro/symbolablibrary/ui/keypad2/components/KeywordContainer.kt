/*
 * Shows a vertical list of keywords with dividers between them, laid out in the locale's
 * direction. Assigning keywords compares them with the last shown list and posts a DeferredUiTask
 * to the view's handler only when they differ. A change of width posts it again in any case.
 */
package com.dralaro.symbolablibrary.ui.keypad2.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import app.keypad.listeners.DeferredUiTask
import app.keypad.listeners.KeywordItem
import com.dralaro.symbolablibrary.R

class KeywordContainer : LinearLayout {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * One empty list is the start value of both lists, so a first assignment of an empty list
     * posts nothing.
     */
    private val emptyList = listOf<KeywordItem>()
    private var displayedKeywords = emptyList
    var keywordPressListener: IKeywordPressListener? = null

    var keywords = emptyList
        set(newKeywords) {
            field = newKeywords
            updateAndAnimateKeywords(false)
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    init {
        orientation = VERTICAL
        dividerDrawable = AppCompatResources.getDrawable(context, R.drawable.keypad2_keyword_horizontal_divider)
        showDividers = SHOW_DIVIDER_MIDDLE
        layoutDirection = View.LAYOUT_DIRECTION_LOCALE
    }

    private fun updateAndAnimateKeywords(force: Boolean) {
        // The size test comes first, so the indexed lookup into keywords stays in range. For
        // example, shown [a, b] and new [a, c] differ at index 1 and post. An equal list posts
        // nothing, and a detached view has a null handler.
        if (force || displayedKeywords.size != keywords.size || displayedKeywords.mapIndexed { index, k -> keywords[index] != k }.any { it }) {
            displayedKeywords = keywords
            handler?.post(DeferredUiTask(DEFAULT_VALUE, this@KeywordContainer))
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw) {
            // the width changed, display the keywords again
            updateAndAnimateKeywords(true)
        }
    }
}
