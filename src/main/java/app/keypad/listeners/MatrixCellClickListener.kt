/*
 * Handles a tap on one cell of the matrix size grid. It stores a 1-based size, rechecks the grid
 * cells against it, enables the create button, shows the size as text and vibrates.
 */
package app.keypad.listeners

import android.view.View
import android.widget.ToggleButton

import com.dralaro.symbolablibrary.ui.keypad2.components.MatrixSelectionPopupActivity
import com.dralaro.symbolablibrary.utils.Haptics

class MatrixCellClickListener(private val activity: MatrixSelectionPopupActivity, private val row: Int, private val column: Int) : View.OnClickListener
{
    override fun onClick(v: View?)
    {
        with(activity) {
            selectedRow = row + 1
            selectedColumn = column + 1
            // Example: tapping row 1, column 2 stores selectedRow 2 and selectedColumn 3, and a
            // cell at outer index r and inner index c is then checked when r < 3 and c < 2.
            cells.forEachIndexed { r, cellRow ->
                (cellRow as List<ToggleButton>).forEachIndexed { c, cell ->
                    cell.setChecked((r < selectedColumn) && (c < selectedRow))
                }
            }
            createButton.isEnabled = true
            topText.text = "(${selectedRow}x${selectedColumn})"
            haptics.vibrate(Haptics.VibrationType.KeyTap)
        }
    }
}
