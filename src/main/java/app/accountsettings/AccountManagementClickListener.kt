/*
 * Turns taps on the account management page into confirmation dialogs. Each action first logs a
 * prompt event, then shows a confirmation whose confirm callback is an AccountActionRunner for the
 * same action number. The server request therefore starts only once the user agrees. Account
 * deletion is refused up front for subscribed users.
 */
package app.accountsettings

import android.view.View
import app.AppContextProvider
import app.install.ActivityUtils
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.networking.LogActivityTypes
import com.dralaro.symbolablibrary.ui.activities.settings.AccountManagementActivity

/**
 * The onclick listener needed for account management activity
 */
class AccountManagementClickListener(
    val activity: AccountManagementActivity,
    val action: Int
) : View.OnClickListener {

    /**
     * These numbers are passed unchanged to AccountActionRunner, which declares the same three
     * values. Changing one side without the other sends the wrong request.
     */
    val CLEAR_NOTEBOOK = 0
    val DELETE_ACCOUNT = 1
    val CLEAR_PRACTICE_DATA = 2

    /**
     * An action value other than 0, 1 or 2 matches no branch and the tap is ignored.
     */
    override fun onClick(v: View?) {
        when (action) {
            CLEAR_NOTEBOOK -> {
                val app = activity.application
                // Only the logging needs the AppContextProvider check here; the confirmation is
                // shown either way.
                if (app is AppContextProvider) {
                    val client = app.networkClient
                    client.logActivity(
                        LogActivityTypes.General,
                        "Prompt-ClearNotebook"
                    )
                }
                val confirmationText =
                    activity.getString(R.string.are_you_sure_you_want_to_clear_notebook)
                val positiveOption = activity.getString(R.string.clear)
                ActivityUtils.showConfirmation(activity,
                    confirmationText,
                    positiveOption,
                    onConfirm = AccountActionRunner(activity, action)
                )
            }
            CLEAR_PRACTICE_DATA -> {
                val app = activity.application
                if (app is AppContextProvider) {
                    val client = app.networkClient
                    client.logActivity(
                        LogActivityTypes.General,
                        "Prompt-ClearPracticeData"
                    )
                }
                val confirmationText =
                    activity.getString(R.string.are_you_sure_you_want_to_clear_practice_data)
                val positiveOption = activity.getString(R.string.clear)
                ActivityUtils.showConfirmation(activity,
                    confirmationText,
                    positiveOption,
                    onConfirm = AccountActionRunner(activity, action)
                )
            }
            DELETE_ACCOUNT -> {
                // Unlike the clear branches, the whole delete flow sits inside the
                // AppContextProvider check, so without it the tap does nothing.
                val app = activity.application
                if (app is AppContextProvider) {
                    val accountModel = app.userAccountModel
                    // A subscribed user gets a message, and the method returns before any logging
                    // or prompt, so no delete request can start from here.
                    if (accountModel.isSubscribed) {
                        val displayMessage = activity.getString(R.string.cannot_delete_account)
                        ActivityUtils.showMessage(activity, displayMessage)
                        return
                    }
                    val client = app.networkClient
                    client.logActivity(
                        LogActivityTypes.General,
                        "Prompt-DeleteAccount"
                    )
                    val confirmationText = activity.getString(R.string.delete_account_prompt)
                    val positiveOption = activity.getString(R.string.delete_account)
                    ActivityUtils.showConfirmation(activity,
                        confirmationText,
                        positiveOption,
                        onConfirm = AccountActionRunner(activity, action)
                    )
                }
            }
        }
    }
}
