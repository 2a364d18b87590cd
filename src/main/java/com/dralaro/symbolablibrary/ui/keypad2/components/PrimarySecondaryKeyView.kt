/*
 * Builds one keypad key that shows either a main image or a text label, optionally with a row of
 * small secondary icons in its top end corner, and turns touches into key presses. The layout is
 * built once in init from the ratio and margin choice, and the setters then pick which content is
 * visible. onTouchEvent updates the internal touch fields (touchDown, continueLongPress,
 * pressCount, touchX) on each gesture, and the long-press task built with this view can read them.
 * Ordinary keys fire show() on release, cursor keys fire on press, and keys with an open popup
 * send the release to the popup key under the finger.
 */
package com.dralaro.symbolablibrary.ui.keypad2.components

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.GravityCompat
import app.keypad.listeners.KeypadLongPressTask
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.ui.keypad2.Command
import com.dralaro.symbolablibrary.ui.keypad2.CommandInput
import com.dralaro.symbolablibrary.ui.keypad2.ImageMargins
import com.dralaro.symbolablibrary.ui.keypad2.KeypadState
import com.dralaro.symbolablibrary.ui.keypad2.KeypadViewExtensions
import com.dralaro.symbolablibrary.ui.keypad2.Ratio
import com.dralaro.symbolablibrary.utils.Haptics
import keypad.KeypadPanel2

@SuppressLint("ViewConstructor")
class PrimarySecondaryKeyView(
    context: Context,
    private val ratio: Ratio,
    margins: ImageMargins,
    internal val longPressEnabled: Boolean
) : FrameLayout(context, null, DEFAULT_VALUE), KeypadPanel2 {
    companion object {
        /**
         * Passed as defStyleAttr to this view and its child views, so no default style attribute
         * is applied.
         */
        const val DEFAULT_VALUE = 0
    }

    /**
     * True when long press is switched on for this key or when a popup is attached, so any key
     * with a popup takes the long-press branch in ACTION_MOVE.
     */
    private val allowsLongPress
        get() = longPressEnabled || popupPanel != null

    internal var touchDown = false
    internal var continueLongPress = false
    internal var pressCount = 0
    internal var cancelled = false
    internal var touchX = 0
    internal val touchHelper = Haptics(context)

    /**
     * Posted on ACTION_DOWN and removed on ACTION_UP and on every other unhandled action, so it
     * only runs while the finger is still down.
     */
    private val longPressRunnable = KeypadLongPressTask(this, 0)

    /**
     * Every call increments pressCount, so a down followed by an up advances it by two, and the
     * flag records whether the current gesture is still held.
     */
    private fun setContinueLongPress(continueLongPress: Boolean) {
        pressCount++
        this.continueLongPress = continueLongPress
    }

    private val imageView = ImageView(context, null, DEFAULT_VALUE)
    private val textView = TextView(context, null, DEFAULT_VALUE)

    internal var concreteListener: IConcreteKeyPressListener? = null

    internal var popupPanel: KeypadPopupPanel? = null

    /**
     * Both stay null and 0, and they are passed only to the views built in setSecondaryDrawables.
     */
    private val attributeSet: AttributeSet? = null
    private val defStyleAttr: Int = 0

    /**
     * Only the popup's content is updated, and only when it is a KeypadPopupDetailView; the key's
     * own views do not change.
     */
    override fun setState(state: KeypadState) {
        (popupPanel?.contentView as? KeypadPopupDetailView)?.setState(state)
    }

    override fun show() {
        // This is the key press itself; with no concrete listener set it does nothing.
        concreteListener?.onKeyPress()
    }

    override fun hide() {
        // Clearing isPressed here resets the pressed look after a popup selection, since the
        // ACTION_UP popup branch does not clear it itself.
        popupPanel?.dismiss()
        isPressed = false
    }

    fun isCursorAction(): Boolean {
        // With no listener set there is no tap action, so the key is treated as an ordinary key.
        val cif = concreteListener?.tapAction ?: return false
        // Only a CommandInput whose command is Backspace, MoveLeft or MoveRight counts; for
        // example, a CommandInput with any other command returns false.
        return cif is CommandInput &&
            (
                cif.command == Command.Backspace ||
                    cif.command == Command.MoveLeft ||
                    cif.command == Command.MoveRight
            )
    }

    init {
        isFocusable = true
        isClickable = true
        val innerContainer = FrameLayout(context, null, DEFAULT_VALUE)

        // Square keys get no top or bottom padding, while start/end padding below still applies;
        // for example, Square with KeywordSelection gives top 0, bottom 0 and the
        // keyword-selection start/end margin.
        val topMargin = if (ratio == Ratio.Square) {
            0
        } else {
            when (margins) {
                ImageMargins.ExtraLarge -> resources.getDimensionPixelSize(R.dimen.keypad2_main_image_top_bottom_margin_extra_large)
                ImageMargins.Large -> resources.getDimensionPixelSize(R.dimen.keypad2_main_image_top_margin)
                ImageMargins.Small -> resources.getDimensionPixelSize(R.dimen.keypad2_main_image_top_bottom_margin_for_unbounded)
                ImageMargins.KeywordSelection -> resources.getDimensionPixelSize(R.dimen.keypad2_main_image_top_margin_keyword_selection)
                ImageMargins.Fraction -> {
                    resources.getDimensionPixelSize(R.dimen.keypad2_main_image_top_margin_fraction)
                }
                ImageMargins.Differentials -> {
                    resources.getDimensionPixelSize(R.dimen.keypad2_main_image_top_margin_differentials)
                }
            }
        }
        val bottomMargin = if (ratio == Ratio.Square) {
            0
        } else {
            when (margins) {
                ImageMargins.ExtraLarge -> resources.getDimensionPixelSize(R.dimen.keypad2_main_image_top_bottom_margin_extra_large)
                ImageMargins.Large -> resources.getDimensionPixelSize(R.dimen.keypad2_main_image_bottom_margin)
                ImageMargins.Small -> resources.getDimensionPixelSize(R.dimen.keypad2_main_image_top_bottom_margin_for_unbounded)
                ImageMargins.KeywordSelection -> resources.getDimensionPixelSize(R.dimen.keypad2_main_image_bottom_margin_keyword_selection)
                ImageMargins.Fraction -> resources.getDimensionPixelSize(R.dimen.keypad2_main_image_bottom_margin_fraction)
                ImageMargins.Differentials -> resources.getDimensionPixelSize(R.dimen.keypad2_main_image_bottom_margin_differentials)
            }
        }

        // Every margin choice except KeywordSelection shares the same start/end margin.
        val startEndMargin = when (margins) {
            ImageMargins.ExtraLarge,
            ImageMargins.Large,
            ImageMargins.Small,
            ImageMargins.Fraction,
            ImageMargins.Differentials -> {
                resources.getDimensionPixelSize(R.dimen.keypad2_main_image_start_end_margin)
            }
            ImageMargins.KeywordSelection -> {
                resources.getDimensionPixelSize(R.dimen.keypad2_main_image_start_end_margin_keyword_selection)
            }
        }

        // The padding is set on the inner container, so it insets only the image; the text view
        // below is added to the outer frame and is not affected.
        innerContainer.setPadding(startEndMargin, topMargin, startEndMargin, bottomMargin)
        addView(
            innerContainer,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
        )
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        innerContainer.addView(
            imageView,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            )
        )

        // The text view fills the whole key, so a centred label is not shifted by the image
        // margins.
        textView.textAlignment = TEXT_ALIGNMENT_CENTER
        // The label's line is the font's own height, so short keys show it whole.
        textView.includeFontPadding = false
        addView(
            textView,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            )
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // measureRatio returns adjusted width and height specs that FrameLayout then measures
        // with, so the key's shape follows its ratio.
        val (w, h) = KeypadViewExtensions.measureRatio(this, ratio, widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(w, h)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A null event is handed straight to FrameLayout without touching the press state.
        event ?: return super.onTouchEvent(event)
        return when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // cancelled is reset on each new touch so an earlier drag-off does not block this
                // gesture's release.
                cancelled = false
                isPressed = true
                touchDown = true
                setContinueLongPress(true)
                touchX = event.rawX.toInt()
                // A long press starts once the finger is held for the system's long-press timeout;
                // cursor keys start their repeat task at once, as it waits on its own.
                handler?.postDelayed(longPressRunnable, if (isCursorAction()) 0L else ViewConfiguration.getLongPressTimeout().toLong())
                // Cursor keys fire their first press on touch down; ACTION_UP skips show() for
                // them so they do not fire twice.
                if (isCursorAction()) show()
                true
            }

            MotionEvent.ACTION_UP -> {
                setContinueLongPress(false)
                if (!cancelled) {
                    val popup = popupPanel
                    // When the popup is open, the release selects the popup key under the finger's
                    // raw X in the popup's pressed row and column, and the main key does not fire.
                    if (popup != null && popup.isShowing) {
                        val panel = popup.contentView as? KeypadPopupDetailView
                        panel?.findBinding(
                            event.rawX.toInt(),
                            popup.pressedRow,
                            popup.pressedColumn
                        )?.atom?.show()
                        // Closes the popup and clears the pressed state once a popup key has been
                        // chosen or none was found.
                        hide()
                    } else {
                        isPressed = false
                        if (!isCursorAction()) show()
                    }
                }
                // Removing the task on release stops a pending long press from starting after the
                // finger lifts.
                handler?.removeCallbacks(longPressRunnable)
                true
            }

            MotionEvent.ACTION_MOVE -> {
                // Keys that allow long press follow the finger and move the popup highlight
                // instead of cancelling when the finger leaves the key.
                if (allowsLongPress) {
                    touchX = event.rawX.toInt()
                    popupPanel?.highlightKey(event.rawX.toInt())
                } else {
                    // FrameLayout's handler clears isPressed once the finger moves outside the
                    // view, and that turns into cancelled so the coming ACTION_UP fires nothing.
                    super.onTouchEvent(event)
                    if (!isPressed) {
                        cancelled = true
                    }
                }
                true
            }
            else -> {
                // Covers ACTION_CANCEL and any other masked action: the gesture ends, the pending
                // long press is removed and FrameLayout handles the rest.
                touchDown = false
                setContinueLongPress(false)
                handler?.removeCallbacks(longPressRunnable)
                super.onTouchEvent(event)
            }
        }
    }

    override fun setConcreteListener(listener: IConcreteKeyPressListener) {
        concreteListener = listener
    }

    fun setForegroundTintColorStateList(colorStateList: ColorStateList?) {
        imageView.imageTintList = colorStateList
    }

    /**
     * Showing the image hides the text, so a key shows either an image or a label, never both.
     */
    fun setMainDrawable(@DrawableRes resId: Int) {
        imageView.setImageDrawable(AppCompatResources.getDrawable(context, resId))
        imageView.visibility = VISIBLE
        textView.visibility = GONE
    }

    override fun setPopupPanel(popupPanel: KeypadPopupPanel?) {
        this.popupPanel = popupPanel
    }

    /**
     * The reverse of setMainDrawable: the label becomes visible and the main image is hidden.
     */
    fun setPropertiesForTextButton(text: String, textSize: Float, textColor: ColorStateList?, typeface: Typeface?) {
        textView.visibility = VISIBLE
        imageView.visibility = GONE
        textView.text = text
        textView.textSize = textSize
        textView.setTextColor(textColor)
        textView.typeface = typeface
        textView.gravity = Gravity.CENTER
    }

    @Suppress("DuplicatedCode")
    fun setSecondaryDrawables(@DrawableRes drawables: List<Int>, tintColorStateList: ColorStateList?, isComplexHintAvailable: Boolean) {
        // With no icons and no hint there is nothing to draw, so no row is added.
        if (drawables.isEmpty() && !isComplexHintAvailable) {
            return
        }
        // Each call that gets past the check above adds another row on top of any rows added
        // before.
        val secondaryKeysFlow = LinearLayout(context, attributeSet, defStyleAttr).apply {
            orientation = LinearLayout.HORIZONTAL
        }

        // The row has a fixed height and its own width, and sits at the top end corner inside the
        // top and end margins.
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, resources.getDimensionPixelSize(R.dimen.keypad2_secondary_image_list_height))
            .apply {
                gravity = GravityCompat.END
                setMargins(
                    0,
                    resources.getDimensionPixelSize(R.dimen.keypad2_secondary_image_list_margin_top),
                    resources.getDimensionPixelSize(R.dimen.keypad2_secondary_image_list_margin_end),
                    0
                )
            }

        secondaryKeysFlow.gravity = Gravity.CENTER_VERTICAL or Gravity.END
        addView(secondaryKeysFlow, layoutParams)

        // The hint flag takes priority and shows only the expand indicator, even when drawables is
        // empty; two or more icons are shown in reverse order, so [a, b, c] is laid out c, b, a
        // with a nearest the end edge.
        val resIds = when {
            isComplexHintAvailable -> {
                listOf(R.drawable.icons_secondary_keys_expand_indication)
            }
            drawables.size <= 1 -> {
                drawables.toList()
            }
            else -> {
                drawables.toMutableList().also { it.reverse() }
            }
        }

        resIds.forEach { resId ->
            val drawable = AppCompatResources.getDrawable(context, resId)
            val secondaryImage = ImageView(context, attributeSet, defStyleAttr).apply {
                setImageDrawable(drawable)
                adjustViewBounds = true
                scaleType = ImageView.ScaleType.FIT_CENTER
                // Hint icons always use the red colour list and ignore the tint passed in.
                imageTintList = if (isComplexHintAvailable) {
                    AppCompatResources.getColorStateList(
                        context,
                        R.color.keypad_secondary_foreground_always_red
                    )
                } else {
                    tintColorStateList
                }
            }

            if (resId == R.drawable.icons_main_keys_comma) {
                // Hack to fix the position of the comma
                val params =
                    LinearLayout.LayoutParams(
                        resources.getDimensionPixelSize(R.dimen.keypad2_comma_hack_width),
                        resources.getDimensionPixelSize(R.dimen.keypad2_comma_hack_height)
                    )
                // The comma icon gets its own fixed size and a bottom margin rather than filling
                // the row's height like the other icons.
                params.bottomMargin = resources.getDimensionPixelSize(R.dimen.keypad2_comma_hack_bottom_margin)

                secondaryKeysFlow.addView(
                    secondaryImage,
                    params
                )
            } else {
                // Other icons fill the row's height, and adjustViewBounds lets each width follow
                // the drawable's aspect ratio.
                secondaryKeysFlow.addView(
                    secondaryImage,
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                )
            }
        }
    }

    /**
     * Only the text changes; which of the image or label is visible stays as it was.
     */
    fun setText(text: String) {
        textView.text = text
    }

    override fun getConcreteView(): View = this
}
