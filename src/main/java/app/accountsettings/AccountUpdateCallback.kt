package app.accountsettings

import android.view.View
import app.install.ActivityUtils
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.ui.activities.settings.AccountDetailsActivity
import bolts.Task

// After an account is updated, call this to refresh the content and push the error
// (or success) to the user
class AccountUpdateCallback(val activity: AccountDetailsActivity, val view: View) :
    (Task<Void>) -> Unit {
    override fun invoke(fullTask: Task<Void>) {
        // Refreshes before the message so the shown details match the server after both success
        // and failure.
        activity.refreshContent()
        if (fullTask.isFaulted) {
            val displayMessage = activity.getString(R.string.update_account_details_fail)
            ActivityUtils.showMessage(activity, displayMessage)
        } else {
            val displayMessage = activity.getString(R.string.update_account_details_success)
            ActivityUtils.showMessage(activity, displayMessage)
        }
        // Re-enables the button that AccountDetailsClickListener disabled, even when the update
        // failed.
        view.isEnabled = true
    }
}
