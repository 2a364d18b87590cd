package app.login.ui

import com.dralaro.symbolablibrary.ui.activities.LoginActivity2021
import bolts.Task
import app.install.ActivityUtils

/**
 * Runs when a login task finishes. It hides the progress bar and closes the screen.
 */
class LoginFinishCallback(private val activity: LoginActivity2021) :
        (Task<*>) -> Unit? {

    override fun invoke(task: Task<*>): Unit? {
        // When the activity is gone (finishing or destroyed), nothing is done and null is
        // returned, so the progress bar stays shown.
        return if (ActivityUtils.findActivity(activity) != null) {
            activity.runOnUiThread(
                ProgressBarRunnable(
                    activity,
                    1
                )
            )
            activity.finish()
        } else {
            null
        }
    }
}
