/*
 * Confirms or dismisses the matrix popup. Modes 0 and 1 only animate out and set no result; any
 * other mode returns a LaTeX matrix with RESULT_OK, then animates out.
 */
package app.keypad.listeners

import android.app.Activity
import android.view.View

import com.dralaro.symbolablibrary.ui.keypad2.components.MatrixSelectionPopupActivity

class MatrixConfirmClickListener(val activity: MatrixSelectionPopupActivity, val mode: Int) : View.OnClickListener
{
    override fun onClick(v: View?)
    {
        when (mode)
        {
            0 -> activity.animateOut()
            1 -> activity.animateOut()
            else ->
            {
                with(activity)
                {
                    val row = selectedRow

                    // When no cell has been chosen, so that either size is 0, the click does
                    // nothing.
                    if (row > 0)
                    {
                        val col = selectedColumn

                        if (col > 0)
                        {
                            // Example: row 2 and col 3 give two rows of "& &" joined by a double
                            // backslash, yielding \begin{pmatrix}& &\\& &\end{pmatrix}.
                            val latex = "\\begin{pmatrix}${ (0 until row).joinToString("\\\\", transform = SpaceJoinFunction(col)) }\\end{pmatrix}"
                            intent.putExtra("LATEX", latex)
                            // MOVEBACK carries the cell count, here row times col, for example 6
                            // for a 2x3 matrix.
                            intent.putExtra("MOVEBACK", row * col)
                            setResult(Activity.RESULT_OK, intent)
                            animateOut()
                        }
                    }
                }
            }
        }
    }
}
