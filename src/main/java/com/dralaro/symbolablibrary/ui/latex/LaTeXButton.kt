/*
 * Renders a formula as a button: a layout is inflated with a LaTeXView and a plain TextView label,
 * and a Button built from the same attributes is placed in its container. Width, margin, label
 * override, formula and text size each trigger updateLayout when set. updateLayout shows one of
 * the two views, measures the wrapper at its natural size and widens it to a whole number of
 * button slots, so buttons of different content line up on one grid.
 */
package com.dralaro.symbolablibrary.ui.latex

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.dralaro.symbolablibrary.R as AppResources
import kotlin.text.Regex

class LaTeXButton
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    companion object

    val latexView: LaTeXView

    val labelView: TextView

    val buttonWrapper: ViewGroup

    private var _singleButtonWidth: Float = 0f
    var singleButtonWidth: Float
        get() = _singleButtonWidth
        set(value) {
            // Changes under 0.01 are skipped to avoid a needless relayout.
            if (Math.abs(_singleButtonWidth - value) < 0.01)
                return
            // Zero or negative widths are ignored, so the slot width that updateLayout divides by
            // stays positive.
            if (value <= 0.01)
                return
            _singleButtonWidth = value
            updateLayout()
        }

    private var _buttonMargin: Float = 0f
    private var buttonMargin: Float
        get() = _buttonMargin
        set(value) {
            if (Math.abs(_buttonMargin - value) < 0.01)
                return
            _buttonMargin = value
            updateLayout()
        }

    private var _showLabelOverride: Boolean = false
    var showLabelOverride: Boolean
        get() = _showLabelOverride
        set(y: Boolean) {
            // The flag only switches which view is shown, and the formula setter cleans text using
            // it. It does not reprocess a formula that is already set.
            _showLabelOverride = y
            updateLayout()
        }

    var formula: String?
        get() = latexView.formula
        set(s: String?) {
            var text = s ?: ""
            // With the label override on, the formula is cut down to plain text. For example
            // "\frac{a}{b}" becomes "\frac a  b ", then " a  b " once the command is removed, then
            // " a b ". Brackets are replaced before commands are removed, so "\left(" also
            // disappears.
            if (_showLabelOverride) {
                val remove = Regex("[(){},]")
                text = text.replace("\\:", " ")
                text = remove.replace(text, " ")
                text = text.replace("\\\\\\w+".toRegex(), "")
                text = Regex("\\s+").replace(text, " ")
            }
            // The same text goes to accessibility, the formula view and the label, so with the
            // override off all three get the raw formula.
            contentDescription = text
            latexView.formula = text
            labelView.text = text
            updateLayout()
        }

    var latexTextSize: Float
        get() = latexView.textSize
        set(f: Float) {
            latexView.textSize = f
            // The LaTeXView setter multiplies by screen density, while TextView treats this value
            // as sp.
            labelView.textSize = f
            updateLayout()
        }

    var overrideDarkMode: Boolean
        get() = latexView.overrideDarkMode
        set(f: Boolean) {
            // Only the formula view follows this flag; the label's color is left alone.
            latexView.overrideDarkMode = f
        }

    val button: Button

    init {
        setPadding(0, 0, 0, 0)
        View.inflate(context, AppResources.layout.view_latex_button, this)
        setBackgroundColor(Color.TRANSPARENT)
        background = null

        latexView = findViewById(AppResources.id.button_latex)
        labelView = findViewById(AppResources.id.button_text)

        val buttonContainer = findViewById<ViewGroup>(AppResources.id.button_container)
        buttonWrapper = findViewById(AppResources.id.button_wrapper)

        // The inner button gets this view's XML attributes and default style, so they style it
        // too.
        button = Button(context, attrs, defStyleAttr)
        buttonContainer.addView(button)

        val a = context.obtainStyledAttributes(attrs, AppResources.styleable.LaTeXButton)

        val metrics = resources.displayMetrics
        // Written to the backing fields, so the setters' guards and relayout are bypassed here.
        // Defaults are 32dp and 2dp.
        _singleButtonWidth = a.getDimension(AppResources.styleable.LaTeXButton_singleButtonWidth, 32f * metrics.density)
        _buttonMargin = a.getDimension(AppResources.styleable.LaTeXButton_buttonMargin, 2f * metrics.density)
        latexTextSize = a.getFloat(AppResources.styleable.LaTeXButton_latexTextSize, 15f)
        formula = a.getString(AppResources.styleable.LaTeXButton_formula)
        overrideDarkMode = a.getBoolean(AppResources.styleable.LaTeXButton_overrideDarkMode, false)

        // Recycled only after every attribute has been read.
        a.recycle()

        isClickable = true

        updateLayout()
    }

    fun updateLayout() {

        // Visibility is set before measuring, so the measured width is that of the view that will
        // show.
        if (showLabelOverride) {
            latexView.visibility = View.GONE
            labelView.visibility = View.VISIBLE
        } else {
            labelView.visibility = View.GONE
            latexView.visibility = View.VISIBLE
        }

        // UNSPECIFIED in both directions yields the wrapper's natural content size.
        buttonWrapper.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

        // Width in button slots, e.g. measured 50, width 32, margin 2: 52 / 34 = 1.53, so units =
        // 2 and width = 2 * 34 - 2 = 66.
        val multiple = ((buttonWrapper.measuredWidth + buttonMargin) / (singleButtonWidth + buttonMargin)).toDouble()

        // A width already within 0.01 of a whole slot count leaves the layout params unchanged.
        // For example, measured 32 with width 32 and margin 2 gives 34 / 34 = 1.0.
        if (Math.abs(multiple - Math.floor(multiple)) < 0.01)
            return

        // round the width up to a whole number of single button widths
        val units = Math.ceil(multiple).toInt()
        val width = units * (singleButtonWidth + buttonMargin) - buttonMargin
        val params = buttonWrapper.layoutParams
        params.width = width.toInt()
        buttonWrapper.layoutParams = params

        // forceLayout marks this view to be laid out again on the next layout pass.
        forceLayout()
    }
}
