/*
 * Handles the change-password screen's buttons by mode: 0 checks that the new password equals its
 * repeat and then sends the change request, and any other value requests a password reset for the
 * stored "userEmail". The spinner shown on submit is hidden here on a mismatch, or by
 * ChangePasswordResultHandler on the UI thread once the request finishes.
 */
package app.accountsettings

import android.view.View
import app.AppContextProvider
import app.crop.CropUtils
import app.install.ActivityUtils
import bolts.Task
import com.dralaro.symbolablibrary.R as AppResources
import com.dralaro.symbolablibrary.ui.activities.settings.ChangePasswordActivity
import app.wrapper.GestureHolder

class ChangePasswordClickListener(private val activity: ChangePasswordActivity, private val mode: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                with(activity) {
                    val app = application as? AppContextProvider ?: return
                    spinner.visibility = View.VISIBLE

                    // This is an exact string comparison: "abc" and "abd" fail here, while two
                    // empty fields are equal and go on to the request.
                    if (newPasswordText.text.toString() != confirmPasswordText.text.toString()) {
                        ActivityUtils.showMessage(activity, getString(AppResources.string.new_password_must_equal_repeat_password), false, true)
                        spinner.visibility = View.GONE
                    } else {
                        val request: Task<Void> = app.networkClient.ChangePasswordRequest (
                            currentPasswordText.text.toString(),
                            newPasswordText.text.toString(),
                            confirmPasswordText.text.toString()
                        )
                        CropUtils.addContinuation(request, Task.UI_THREAD_EXECUTOR, ChangePasswordResultHandler(activity))
                    }
                }
            }

            else -> {
                with(activity) {
                    val app = application as? AppContextProvider ?: return

                    val email = persistence.getStringPreference("userEmail")

                    // With no stored email, nothing is sent and no feedback is shown.
                    email?.let {
                        app.networkClient.requestPasswordReset(email, GestureHolder(27, activity))
                    }
                }
            }
        }
    }
}
