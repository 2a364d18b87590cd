package app.accountsettings

import app.install.showMessage
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.ui.activities.settings.AccountManagementActivity
import async.Task

/**
 * Shows a failure or success message once the server clear finishes; expected to run on the UI
 * thread.
 */
class ClearNotebookCallback(private val activity: AccountManagementActivity) :  (Task<Void>) -> Unit {
    override operator fun invoke(task: Task<Void>) {
        if(task.isFaulted) {
            // This means we failed to clear the notebook
            val displayMessage = activity.getString(R.string.clear_notebook_fail)
            activity.showMessage(displayMessage)
            return
        }

        // Notify the user of success
        val displayMessage = activity.getString(R.string.clear_notebook_success)
        activity.showMessage(displayMessage)
    }
}
