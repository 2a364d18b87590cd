/*
 * Click handler for UnlockFullExperienceActivity. Mode 0 just closes the screen. Any other mode
 * starts LoginActivity2021 with the activity's reason and paths from the activity that
 * ActivityUtils.findActivity returns, then closes.
 */
package app.login.ui

import android.app.Activity
import android.view.View
import com.dralaro.symbolablibrary.ui.activities.LoginActivity2021
import com.dralaro.symbolablibrary.ui.activities.UnlockFullExperienceActivity
import app.install.ActivityUtils

public class UnlockClickListener(public val activity: UnlockFullExperienceActivity, public val mode: Int) : View.OnClickListener {
    public override fun onClick(v: View) {
        when (mode) {
            0 -> {
                activity.finish()
            }

            else -> {
                val current: Activity? = ActivityUtils.findActivity(activity)
                // If no activity is found, the login screen is not started and this screen stays
                // open.
                if (current != null) {
                    LoginActivity2021.Companion.start(activity.reason, current, false, true, activity.paths)
                    activity.finish()
                }
            }

        }
    }

}
