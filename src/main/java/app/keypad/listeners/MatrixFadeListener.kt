/*
 * Copies each frame value of a ValueAnimator onto the alpha of the matrix popup's content
 * container and animation background; both mode branches behave the same.
 */
package app.keypad.listeners

import android.animation.ValueAnimator

import com.dralaro.symbolablibrary.ui.keypad2.components.MatrixSelectionPopupActivity

class MatrixFadeListener(val activity: MatrixSelectionPopupActivity, val mode: Int) : ValueAnimator.AnimatorUpdateListener
{
    override fun onAnimationUpdate(animation: ValueAnimator)
    {
        when (mode)
        {
            0 ->
            {
                with(activity)
                {
                    // The animator must produce Float values; any other value type makes this cast
                    // throw ClassCastException.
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
