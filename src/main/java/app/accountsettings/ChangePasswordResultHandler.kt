/*
 * Turns the finished change-password task into a message for the user, hiding the spinner first
 * whatever the outcome.
 */
package app.accountsettings

import android.view.View
import app.install.ActivityUtils
import app.network.tasks.ApiException
import bolts.Task
import com.dralaro.symbolablibrary.R as AppResources
import com.dralaro.symbolablibrary.ui.activities.settings.ChangePasswordActivity

class ChangePasswordResultHandler(private val activity: ChangePasswordActivity) : (Task<Void>) -> Unit {
    override fun invoke(task: Task<Void>) {
        with(activity) {
            spinner.visibility = View.GONE

            if (task.isFaulted) {
                // A faulted ApiException that has a message shows that message as is. Any other
                // error, or one without a message, falls back to the generic failure text.
                if (task.error is ApiException && task.error.message != null) {
                    ActivityUtils.showMessage(activity, task.error.message!!, false, true)
                } else {
                    ActivityUtils.showMessage(activity, getString(AppResources.string.change_password_failed), false, true)
                }
            } else {
                ActivityUtils.showMessage(activity, getString(AppResources.string.change_password_succeeded))
            }
        }
    }
}
