/*
 * Handles the three kinds of clicks on the account details page, chosen by the caller number fixed
 * at construction. These are opening the profile photo change, saving the first and last name, and
 * starting the email change screen with the current address.
 */
package app.accountsettings

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.AppContextProvider
import com.dralaro.symbolablibrary.ui.activities.settings.AccountDetailsActivity
import com.dralaro.symbolablibrary.ui.activities.settings.AddChangeEmailActivity
import app.crop.CropUtils
import bolts.Task

// The on-Click listeners needed for the account details page
class AccountDetailsClickListener(
    private val activity: AccountDetailsActivity,
    private val caller: Int
) :
    View.OnClickListener {

    private val UPDATE_ACCOUNT_DETAILS = 0
    private val CHANGE_PROFILE_PHOTO = 1
    private val CHANGE_EMAIL = 2

    override fun onClick(v: View) {
        when (caller) {
            CHANGE_PROFILE_PHOTO -> {
                activity.changeProfilePhoto()
            }
            UPDATE_ACCOUNT_DETAILS -> {
                // The save button stays disabled until AccountUpdateCallback re-enables it, so a
                // second tap cannot send another update while one is in flight.
                v.isEnabled = false

                // Hide the keyboard if it is showing
                val inputManager =
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                if (inputManager != null && inputManager.isAcceptingText) {
                    val view: View? = activity.currentFocus

                    if (view != null) {
                        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
                    }
                }

                val app = activity.application
                if (app is AppContextProvider) {
                    val accountModel = app.userAccountModel
                    val firstNameText = activity.firstNameText.text.toString()
                    val lastNameText = activity.lastNameText.text.toString()

                    // onSuccessTask reloads the account through AppUserLoader only when updateName
                    // succeeded. A failed update skips the reload and reaches
                    // AccountUpdateCallback as a faulted task, which then shows the failure
                    // message.
                    CropUtils.addContinuation(accountModel.updateName(firstNameText, lastNameText)
                        .onSuccessTask(AppUserLoader(app)),
                        Task.UI_THREAD_EXECUTOR, AccountUpdateCallback(activity, v))
                }
            }
            CHANGE_EMAIL -> {
                val email = activity.emailText.text.toString().trim()
                val addChangeEmailIntent = Intent(activity, AddChangeEmailActivity::class.java)
                // The receiving activity must read the trimmed address under this same key.
                addChangeEmailIntent.putExtra("TargetEmail", email)
                activity.startActivity(addChangeEmailIntent)
            }
        }
    }
}
