/*
 * Provides an empty, transparent keypad slot that takes a key's place in the grid, sized from its
 * ratio like a real key. It does nothing on presses, state changes or popups, and it ignores
 * background resources.
 */
package com.dralaro.symbolablibrary.ui.keypad2.components

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import com.dralaro.symbolablibrary.ui.keypad2.KeypadState
import com.dralaro.symbolablibrary.ui.keypad2.KeypadViewExtensions
import com.dralaro.symbolablibrary.ui.keypad2.Ratio
import keypad.KeypadPanel2

class Spacer(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : View(context, attributeSet, defStyleAttr), KeypadPanel2 {
    override fun setState(state: KeypadState) = Unit

    init {
        setBackgroundColor(Color.TRANSPARENT)
    }

    override fun show() {
    }

    override fun hide() {
    }

    override fun setBackgroundResource(resid: Int) {
        // Makes no sense to ever use this in a KeypadKey.
    }

    /**
     * Read at each measure pass; changing it does not request a new layout by itself.
     */
    var ratio: Ratio = Ratio.Square

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val (w, h) = KeypadViewExtensions.measureRatio(this, ratio, widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(w, h)
    }

    /**
     * The listener is dropped, so touches on a spacer never produce a key press.
     */
    override fun setConcreteListener(listener: IConcreteKeyPressListener) {}

    override fun getConcreteView(): View = this

    override fun setPopupPanel(popupPanel: KeypadPopupPanel?) = Unit
}
