/*
 * Wraps the math renderer so formula strings are rewritten into forms it can draw before they are
 * passed on, and any parse error from that rendering is reported to Crashlytics. Text color
 * follows the system night mode unless overrideDarkMode forces black, and text size is given in
 * units that are scaled by screen density.
 */
package com.dralaro.symbolablibrary.ui.latex

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import com.agog.mathdisplay.MTMathView
import com.agog.mathdisplay.parse.MTParseError
import com.agog.mathdisplay.parse.MTParseErrors
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.text.Regex

class LaTeXView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : MTMathView(context, attrs, defStyleAttr) {

    private var _overrideDarkMode = false
    var overrideDarkMode: Boolean
        get() = _overrideDarkMode
        set(d: Boolean) {
            _overrideDarkMode = d
            applyTextColor()
        }

    init {
        applyTextColor()
        displayErrorInline = false
    }

    fun applyTextColor() {
        // The override always means black text. Otherwise day mode gives black and night mode
        // gives white. An undefined night mode leaves the color unchanged.
        if (overrideDarkMode) {
            textColor = 0xff000000.toInt()
        } else {
            when (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_NO -> {
                    // day mode
                    textColor = 0xff000000.toInt()
                }
                Configuration.UI_MODE_NIGHT_YES -> {
                    // night mode
                    textColor = 0xffffffff.toInt()
                }
            }
        }
    }

    var formula: String?
        get() = latex
        set(s: String?) {
            val nonNullFormula = s?:""
            // Logical or/and become spaced words. The lookbehind keeps an existing "\left(" or
            // "\right)" from being wrapped again. For example, "f'(x)" ends as "f\prime
            // \left(x\right)".
            val text = Regex("\\\\lor").replace(nonNullFormula, "\\\\quad\\\\mathrm{or}\\\\quad ")
            val text1 = Regex("\\\\land").replace(text, "\\\\quad\\\\mathrm{and}\\\\quad ")
            val text2 = Regex("(?<!left)\\(").replace(text1, "\\\\left(")
            val text3 = Regex("(?<!right)\\)").replace(text2, "\\\\right)")
            val text4 = Regex("'").replace(text3, "\\\\prime ")
            var text5 = text4.replace("\\dollar", "\\\$ ") // \dollar is mapped to \$
            // Whitespace or "\:" directly before _, { or ^ is removed so those attach to the
            // preceding token. This also undoes the spaces that AdvancedNoteView turns into "\:".
            val text6 = Regex("(\\s|\\\\:)+_").replace(text5, "_")
            val text7 = Regex("(\\s|\\\\:)+\\{").replace(text6, "{")
            val text8 = Regex("(\\s|\\\\:)+\\^").replace(text7, "^")
            // lastError is read right after assigning latex. It is cleared first so an error from
            // an earlier formula is not reported again.
            lastError.copyFrom(MTParseError()) // reset the error
            latex = text8
            contentDescription = text8

            if (lastError.errorcode != MTParseErrors.ErrorNone){
                FirebaseCrashlytics.getInstance().recordException(
                        Exception("Error rendering latex `$text8`: ${lastError.errordesc ?: ""}"))
            }
        }

    var textSize: Float
        get() = fontSize
        set(f: Float) {
            // A value of 15 at density 2 gives a fontSize of 30. The getter returns that scaled
            // value, not the one passed in.
            fontSize = f * resources.displayMetrics.density
        }
}
