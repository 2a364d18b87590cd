/*
 * Image view that implements Checkable so a drawable selector can react to android:state_checked.
 * setChecked stores the flag and asks for a drawable-state refresh, and onCreateDrawableState then
 * adds the checked state when the flag is set.
 */
package com.dralaro.graphingcalculator.model

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageView

class CheckableImageView : AppCompatImageView, Checkable {

    private var mChecked = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs,
            defStyle)

    override fun isChecked(): Boolean = mChecked

    /**
     * Asks for one extra slot so that mergeDrawableStates has room for state_checked.
     */
    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (mChecked) View.mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        return drawableState
    }

    override fun setChecked(checked: Boolean) {
        // A repeated value is ignored, so the drawable state is refreshed only on a real change.
        if (mChecked != checked) {
            mChecked = checked
            refreshDrawableState()
        }
    }

    override fun toggle() {
        setChecked(!mChecked)
    }

    companion object {
        /**
         * Shared state array that is merged in when the view is checked.
         */
        private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
    }
}
