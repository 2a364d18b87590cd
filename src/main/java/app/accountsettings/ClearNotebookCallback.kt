/*
 * Tells the user whether clearing the notebook failed or succeeded once the clear task from
 * AccountActionRunner completes.
 */
package app.accountsettings

import app.install.ActivityUtils
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.ui.activities.settings.AccountManagementActivity
import bolts.Task

class ClearNotebookCallback(private val activity: AccountManagementActivity) :  (Task<Void>) -> Unit {
    override operator fun invoke(task: Task<Void>) {
        // Only a fault counts as failure; any other finished state, including cancellation, shows
        // the success message.
        if(task.isFaulted) {
            // This means we failed to clear the notebook
            val displayMessage = activity.getString(R.string.clear_notebook_fail)
            ActivityUtils.showMessage(activity, displayMessage)
            return
        }

        // Notify the user of success
        val displayMessage = activity.getString(R.string.clear_notebook_success)
        ActivityUtils.showMessage(activity, displayMessage)
    }
}
