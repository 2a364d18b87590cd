/*
 * Starts the boolean operator popup's fade-out on any click; both branches call fadeOut, so the
 * mode value does not change the outcome.
 */
package app.keypad.listeners

import android.view.View

import com.dralaro.symbolablibrary.ui.keypad2.components.BooleanOperatorSelectionPopupActivity

class BooleanOperatorClickListener(val activity: BooleanOperatorSelectionPopupActivity, val mode: Int) : View.OnClickListener
{
    override fun onClick(v: View?)
    {
        when (mode)
        {
            0 -> activity.fadeOut()
            else -> activity.fadeOut()
        }
    }
}
