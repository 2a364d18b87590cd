/*
 * An image button that reads each touch event's masked action and then hands every event to the
 * standard image button handling, returning its result.
 */
package com.dralaro.symbolablibrary.ui.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageButton

class TintableImageButton
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageButton(context, attrs, defStyleAttr) {

    companion object {
        private val TINT_COLOR: Int = Color.argb(100, 255, 255, 255)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A null event gives a null action, which falls into the else branch.
        when(event?.actionMasked){
            MotionEvent.ACTION_DOWN -> {
            }
            MotionEvent.ACTION_MOVE -> {
            }

            else -> {
            }
        }
        return super.onTouchEvent(event)
    }
}
