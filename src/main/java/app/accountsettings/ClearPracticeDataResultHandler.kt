/*
 * Reports the outcome of a clear-practice-data request as a message on the account management
 * screen. Only a faulted task counts as a failure, and every other finished task shows the success
 * text.
 */
package app.accountsettings

import app.install.ActivityUtils
import bolts.Task
import com.dralaro.symbolablibrary.R as AppResources
import com.dralaro.symbolablibrary.ui.activities.settings.AccountManagementActivity

class ClearPracticeDataResultHandler(
    private val activity: AccountManagementActivity
) : (Task<Void>) -> Unit {
    override fun invoke(task: Task<Void>) {
        if (task.isFaulted) {
            ActivityUtils.showMessage(activity,
                activity.getString(AppResources.string.clear_practice_data_fail)
            )
        } else {
            ActivityUtils.showMessage(activity,
                activity.getString(AppResources.string.clear_practice_data_success)
            )
        }
    }
}
