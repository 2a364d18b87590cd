/*
 * Runs once after layout, compares the measured widths of the activity's two buttons and sets the
 * narrower one's supplied layout params to the wider width.
 */
package app.login.ui

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.dralaro.symbolablibrary.ui.activities.UnlockFullExperienceActivity

/**
 * Gives the signup and subscribe buttons the width of the wider one after layout.
 */
public class ButtonWidthSyncListener(private val view: View, private val activity: UnlockFullExperienceActivity, private val signupParams: ViewGroup.LayoutParams, private val subscribeParams: ViewGroup.LayoutParams) : ViewTreeObserver.OnGlobalLayoutListener {
    public override fun onGlobalLayout() {
        // Unregistered first, because setLayoutParams below requests another layout pass that
        // would call this listener again.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this)
        val widthDiff: Int = activity.signupButton.getMeasuredWidth() - activity.subscribeButton.getMeasuredWidth()
        // With signup at 300 px and subscribe at 360 px the difference is -60, so signup becomes
        // 360; equal widths reach the else branch.
        if (widthDiff < 0) {
            signupParams.width = activity.subscribeButton.getMeasuredWidth()
            activity.signupButton.setLayoutParams(signupParams)
        } else {
            subscribeParams.width = activity.signupButton.getMeasuredWidth()
            activity.subscribeButton.setLayoutParams(subscribeParams)
        }
    }

}
