/*
 * Draws a keypad bottom-bar button as an image with a red strip along the bottom that is shown or
 * hidden with the selected state. It implements KeypadPanel2 only as far as a button needs: a
 * click calls show(), which forwards to the concrete listener, and the popup, state and hide
 * methods do nothing. Its size comes from KeypadViewExtensions.measureRatio with the current
 * ratio.
 */
package com.dralaro.symbolablibrary.ui.keypad2.components

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.ui.keypad2.KeypadState
import com.dralaro.symbolablibrary.ui.keypad2.KeypadViewExtensions
import com.dralaro.symbolablibrary.ui.keypad2.Ratio
import keypad.KeypadPanel2

class BottomBarSelectedButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), KeypadPanel2 {

    /**
     * Both child views are built with the button's own attrs and defStyleAttr.
     */
    private val imageView: ImageView = ImageView(context, attrs, defStyleAttr)
    private val selectedOverlay = View(context, attrs, defStyleAttr)
    /**
     * Read only in onMeasure, so changing it takes effect at the next measure pass.
     */
    var ratio = Ratio.Square
    /**
     * Stays null until setConcreteListener runs; until then a click does nothing.
     */
    var concreteListener: IConcreteKeyPressListener? = null
        private set

    init {
        isFocusable = true
        isClickable = true
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        // The image fills the frame, centred and inset on every side by the same margin dimension.
        val layoutParams = LayoutParams(
        LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        )

        val imageMargins = resources.getDimensionPixelSize(R.dimen.keypad2_keyboard_selected_button_image_margins)
        layoutParams.setMargins(imageMargins, imageMargins, imageMargins, imageMargins)
        addView(imageView, layoutParams)

        selectedOverlay.setBackgroundColor(ContextCompat.getColor(context, R.color.dralaro_bg_red))
        // Full width with a fixed height, pinned to the bottom so that it overlaps the lower edge
        // of the image.
        val overlayLayoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            resources.getDimension(R.dimen.keypad2_selected_keypad_bottom_bar_height).toInt(),
            Gravity.BOTTOM
        )
        addView(selectedOverlay, overlayLayoutParams)

        // A click is routed through show(), the same path a caller of the panel interface uses.
        setOnClickListener { show() }
    }

    override fun getConcreteView(): View {
        return this
    }

    /**
     * A button has no popup or state to track, so these calls are ignored.
     */
    override fun setPopupPanel(panel: KeypadPopupPanel?) = Unit
    override fun setState(state: KeypadState) = Unit

    // Forwards the press to the concrete listener
    override fun show() {
        concreteListener?.onKeyPress()
    }

    override fun hide() = Unit

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The returned pair is used as width and height measure specs, so the frame and its
        // children are measured against the ratio-constrained size.
        val size = KeypadViewExtensions.measureRatio(this, ratio, widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(size.first, size.second)
    }

    override fun setConcreteListener(listener: IConcreteKeyPressListener) {
        this.concreteListener = listener
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // GONE removes the strip from layout as well as from view when the button is not selected.
        selectedOverlay.visibility = if (selected) View.VISIBLE else View.GONE
    }

    fun setDrawable(id: Int) {
        // id must be a drawable resource; AppCompatResources also loads vector drawables on older
        // platforms.
        imageView.setImageDrawable(AppCompatResources.getDrawable(context, id))
    }

    companion object {
        const val defaultValue = 0
    }

    fun setForegroundTintColorStateList(color: ColorStateList?) {
        // Passing null removes the tint from the image.
        imageView.imageTintList = color
    }
}
