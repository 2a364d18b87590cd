/*
 * Reports the outcome of an account deletion as a message on the account management screen.
 */
package app.accountsettings

import app.AppContextProvider
import app.install.ActivityUtils
import bolts.Task
import com.dralaro.symbolablibrary.R as AppResources
import com.dralaro.symbolablibrary.ui.activities.settings.AccountManagementActivity
import app.di.ScopeFactory

class DeleteAccountResultHandler(
    private val activity: AccountManagementActivity,
    private val app: AppContextProvider
) : (Task<Void>) -> Unit {
    override fun invoke(task: Task<Void>) {
        if (task.isFaulted) {
            ActivityUtils.showMessage(activity, activity.getString(AppResources.string.delete_account_fail))
        } else {
            // A dismiss action is attached only on success. The app reference is held only so that
            // ScopeFactory receives it along with the activity.
            ActivityUtils.showMessage(activity,
                activity.getString(AppResources.string.delete_account_success),
                onDismiss = ScopeFactory(3, app, activity)
            )
        }
    }
}
