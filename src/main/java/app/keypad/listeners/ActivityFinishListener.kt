/*
 * Closes a keypad popup when its exit animation ends. Mode 0 treats the activity as the boolean
 * operator popup and any other mode as the matrix popup, so a mismatch makes the cast throw
 * ClassCastException. The start, repeat and cancel callbacks do nothing in every mode, so a
 * cancelled animation never finishes the activity.
 */
package app.keypad.listeners

import android.animation.Animator

import com.dralaro.symbolablibrary.ui.keypad2.components.BooleanOperatorSelectionPopupActivity
import com.dralaro.symbolablibrary.ui.keypad2.components.MatrixSelectionPopupActivity
import com.dralaro.symbolablibrary.utils.LanguageSensitiveActivity

class ActivityFinishListener(val activity: LanguageSensitiveActivity, val mode: Int) : Animator.AnimatorListener
{
    override fun onAnimationRepeat(animation: Animator)
    {
        when (mode)
        {
            0 -> {}
            else -> {}
        }
    }

    override fun onAnimationEnd(animation: Animator)
    {
        when (mode)
        {
            0 ->
            {
                with(activity as BooleanOperatorSelectionPopupActivity) {
                    finish()
                    // Passing 0 for both animations suppresses the window transition, so no system
                    // animation plays after the one that just ended.
                    overridePendingTransition(0, 0)
                }
            }
            else ->
            {
                with(activity as MatrixSelectionPopupActivity) {
                    finish()
                    overridePendingTransition(0, 0)
                }
            }
        }
    }

    override fun onAnimationCancel(animation: Animator)
    {
        when (mode)
        {
            0 -> {}
            else -> {}
        }
    }

    override fun onAnimationStart(animation: Animator)
    {
        when (mode)
        {
            0 -> {}
            else -> {}
        }
    }
}
