/*
 * Shows a popup window sized to 80% of the display width and 25% of its height. The query and its
 * solution are rendered as LaTeX from the FINAL_QUERY and FINAL_QUERY_SOL extras. Below them is
 * link-styled text whose clicks go to ClickDispatcher 0 with this activity.
 */
package com.dralaro.graphingcalculator.activities

import android.content.Context
import android.graphics.Color
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.URLSpan
import android.util.DisplayMetrics
import android.view.Display
import android.widget.TextView
import com.dralaro.graphingcalculator.R
import com.dralaro.symbolablibrary.ui.latex.LaTeXView
import com.dralaro.symbolablibrary.utils.LanguageSensitiveActivity
import app.tasks.ClickDispatcher

/**
 * Popup showing a query and its solution, with a link to open the solution.
 */
class popGoToSolutionActivity: LanguageSensitiveActivity() {


    companion object {

        const val defaultValue = 0
    }
    private lateinit var goToSol : TextView
    private lateinit var latex : LaTeXView
    private lateinit var latexQuery : LaTeXView
    /** The query to open in the solver; ClickDispatcher 0 returns it under DIRTY_FLAG. */
    var finalQuery : String = ""
        /**
         * Only onCreate writes it, before the click listener can fire.
         */
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_popgotosolution)

        var width = 0
        var heigth = 0
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val display = (getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).getDisplay(Display.DEFAULT_DISPLAY)!!
            val dm = createDisplayContext(display)
            width = dm.resources.displayMetrics.widthPixels
            heigth = dm.resources.displayMetrics.heightPixels
        } else {
            val dm = DisplayMetrics()
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getMetrics(dm)
            width = dm.widthPixels
            heigth = dm.heightPixels
        }

        // toInt truncates the sizes, so a 1080x2400 display gives 864x600.
        window.setLayout((width*.8).toInt(), (heigth*.25).toInt())
        goToSol = findViewById(R.id.goToSolution)
        latex = findViewById(R.id.solutionLatex)
        latexQuery = findViewById(R.id.queryLatex)
        // Missing extras become empty strings, so formula is never set to null.
        finalQuery = intent.getStringExtra("FINAL_QUERY") ?: ""
        val solution = intent.getStringExtra("FINAL_QUERY_SOL") ?: ""

        goToSol.setOnClickListener(ClickDispatcher(0, this))

        // A plain space is ignored in TeX math, so each one becomes the medium space \: and "x +
        // 1" renders as "x\:+\:1".
        latexQuery.formula = "$finalQuery".replace(" ","\\:")
        latexQuery.textSize = 20f
        latex.formula = solution
        latex.textSize = 20f
        goToSol.setTextColor(Color.BLACK)
        // The URLSpan covers the whole string and styles it as a link, while the click listener
        // set above handles taps.
        val spannable = SpannableString(getString(2131886931))
        val clickableSpan = URLSpan("")
        spannable.setSpan(clickableSpan, 0, spannable.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        goToSol.text = spannable


    }
}
