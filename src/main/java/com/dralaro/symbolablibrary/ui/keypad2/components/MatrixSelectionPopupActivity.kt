/*
 * Shows a 6x6 grid of toggle cells for picking a matrix size, between a fade-in and a fade-out.
 * onCreate binds the views and gives the background, close and create buttons their own
 * MatrixConfirmClickListener codes. It builds one ToggleButton per cell, each with a
 * MatrixCellClickListener that carries its row and column. It then fades the content in over 100
 * ms and registers a back handler. animateOut fades from the current alpha to zero and ends the
 * activity through ActivityFinishListener. selectedRow and selectedColumn start at zero and live
 * on the activity, which every listener receives.
 */
package com.dralaro.symbolablibrary.ui.keypad2.components

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton
import androidx.appcompat.content.res.AppCompatResources
import app.install.ActivityUtils
import app.keypad.listeners.ActivityFinishListener
import app.keypad.listeners.MatrixCellClickListener
import app.keypad.listeners.MatrixConfirmClickListener
import app.keypad.listeners.MatrixFadeListener
import app.tasks.BackHandler
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.utils.Haptics
import com.dralaro.symbolablibrary.utils.LanguageSensitiveActivity

class MatrixSelectionPopupActivity : LanguageSensitiveActivity() {
    var selectedRow = 0;
    var selectedColumn = 0;
    lateinit var haptics: Haptics

    private lateinit var rootGrid: GridLayout
    lateinit var animationBackground: View
    lateinit var contentContainer: View
    lateinit var createButton: Button
    lateinit var topText: TextView

    var cells: List<List<ToggleButton>> = listOf()

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        haptics = Haptics(this)
        setContentView(R.layout.activity_matrix_selection_popup)
        rootGrid = findViewById(R.id.root_grid)
        val background = findViewById<View>(R.id.background)
        background.setOnClickListener(MatrixConfirmClickListener(this, 0))
        animationBackground = findViewById(R.id.animation_background)!!
        contentContainer = findViewById(R.id.content_container)!!
        createButton = findViewById(R.id.create_button)!!
        topText = findViewById(R.id.top_text)!!

        val closeButton = findViewById<ImageView>(R.id.btn_close_dialog)
        closeButton.setOnClickListener(MatrixConfirmClickListener(this, 1))
        createButton.setOnClickListener(MatrixConfirmClickListener(this, 2))

        // With both transitions cleared, the window only changes through the fade animators here.
        window.enterTransition = null
        window.exitTransition = null

        rootGrid.columnCount = 6
        rootGrid.rowCount = 6

        val margin = 2
        // The dp margin is truncated to pixels before it is doubled. Density 2.0 gives 4 * 2 = 8
        // px, and density 1.5 gives 3 * 2 = 6 px.
        val spacing = (resources.displayMetrics.density * margin).toInt() * 2

        val context = ActivityUtils.findActivity(this)
        // When no activity is found, cells stays empty and the grid gets no buttons.
        if (context != null)
        {
            // The outer index is named col, so cells is indexed as cells[col][row].
            cells = List<List<ToggleButton>>(6) {
                    col -> List<ToggleButton>(6) {
                    row ->
                val button = ToggleButton(this)

                button.background = AppCompatResources.getDrawable(context, R.drawable.matrix_cell_toggle_button)
                // With every text cleared, a cell shows only its drawable for both toggle states.
                button.text = null
                button.textOn = null
                button.textOff = null

                button.setOnClickListener(MatrixCellClickListener(this, row, col))
                button.contentDescription = "(${row + 1}x${col + 1})"

                // Equal weights together with zero width and height make all six rows and columns
                // share the grid's space evenly.
                val rowSpec = GridLayout.spec(row, 1f / 6)
                val colSpec = GridLayout.spec(col, 1f / 6)
                val params = GridLayout.LayoutParams(rowSpec, colSpec)
                params.width = 0
                params.height = 0

                // Every cell gets a bottom margin, but only columns after the first get a left
                // one, so the first column sits flush with the edge.
                if (col > 0) {
                    params.setMargins(spacing, 0, 0, spacing)
                } else {
                    params.setMargins(0, 0, 0, spacing)
                }

                button.layoutParams = params
                rootGrid.addView(button)

                button
            }
        }
        }
        val alphaAnimator = ValueAnimator.ofFloat(0f, 1f)
            .apply {
                addUpdateListener(MatrixFadeListener(this@MatrixSelectionPopupActivity, 1))
                interpolator = AccelerateDecelerateInterpolator()
                duration = 100L
            }

        alphaAnimator.start()

        // Passing the activity as owner ties the callback to its lifecycle.
        onBackPressedDispatcher.addCallback(this, BackHandler(this, 9))
    }

    fun animateOut() {
        val alphaAnimator = ValueAnimator.ofFloat(contentContainer.alpha, 0f)
            .apply {
                addUpdateListener(MatrixFadeListener(this@MatrixSelectionPopupActivity, 0))
                addListener(ActivityFinishListener(this@MatrixSelectionPopupActivity, 1))
                interpolator = AccelerateDecelerateInterpolator()
                // Duration scales with the current alpha, so the fade keeps the 100 ms rate of the
                // fade-in. Alpha 0.5 gives 50 ms, and alpha 0 gives 0 ms.
                duration = (contentContainer.alpha * 100f).toLong()
            }
        alphaAnimator.start()

    }
}
