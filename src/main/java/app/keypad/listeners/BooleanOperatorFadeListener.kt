/*
 * Copies each frame value of a ValueAnimator onto the alpha of the popup's content container and
 * animation background, so both fade together; both mode branches do the same.
 */
package app.keypad.listeners

import android.animation.ValueAnimator

import com.dralaro.symbolablibrary.ui.keypad2.components.BooleanOperatorSelectionPopupActivity

class BooleanOperatorFadeListener(val activity: BooleanOperatorSelectionPopupActivity, val mode: Int) : ValueAnimator.AnimatorUpdateListener
{
    override fun onAnimationUpdate(animation: ValueAnimator)
    {
        when (mode)
        {
            0 ->
            {
                with(activity)
                {
                    // The animator must produce Float values, as ValueAnimator.ofFloat does; an
                    // animator of Int values would make this cast throw ClassCastException.
                    contentContainer.alpha = animation.animatedValue as Float
                    animationBackground.alpha = animation.animatedValue as Float
                }
            }
            else ->
            {
                with(activity)
                {
                    contentContainer.alpha = animation.animatedValue as Float
                    animationBackground.alpha = animation.animatedValue as Float
                }
            }
        }
    }
}
