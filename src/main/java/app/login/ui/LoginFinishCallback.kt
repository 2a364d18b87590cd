package app.login.ui

import com.dralaro.symbolablibrary.ui.activities.LoginActivity2021
import tasks.Task2
import util.HostActivityContextAccessor

/**
 * Runs when a login task finishes. It hides the progress bar and closes the screen.
 */
class LoginFinishCallback(private val activity: LoginActivity2021) :
        (Task2) -> Unit? {

    override fun invoke(task: Task2): Unit? {
        // When there is no current host activity context, nothing is done and null is returned, so
        // the progress bar stays shown.
        return if (HostActivityContextAccessor.current(activity) != null) {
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
