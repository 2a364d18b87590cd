/*
 * Handles the two buttons of the add-or-change-email screen, chosen by mode: 0 submits the email
 * with a password through a sign-up request, and any other value asks for a password reset for the
 * stored "userEmail". Both paths read the screen's fields and persistence through with(activity)
 * and reach the network only through the application cast to AppContextProvider.
 */
package app.accountsettings

import android.view.View
import app.AppContextProvider
import app.crop.CropUtils
import app.install.ActivityUtils
import bolts.Task
import com.dralaro.symbolablibrary.R as AppResources
import com.dralaro.symbolablibrary.ui.activities.settings.AddChangeEmailActivity
import com.dralaro.symbolablibrary.ui.activities.settings.EmailChangeCallback
import app.wrapper.GestureHolder

class AddChangeEmailClickListener(private val activity: AddChangeEmailActivity, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                with(activity) {
                    // If the application is not an AppContextProvider, the click does nothing, not
                    // even showing the spinner.
                    val app = application as? AppContextProvider ?: return
                    val email = emailText.text.toString()
                    spinner.visibility = View.VISIBLE

                    // Only an exactly empty confirm password is rejected, so a value of spaces
                    // passes. The spinner was already shown above, so it is hidden again here.
                    if (confirmPassword.text.toString() == "") {
                        ActivityUtils.showMessage(activity, getString(AppResources.string.password_is_required), false, true)
                        spinner.visibility = View.GONE
                    } else {
                        val request = if (currentMode == AddChangeEmailActivity.Mode.AddEmailAndPassword) {
                            app.networkClient.signUp(email, newPassword.text.toString(), confirmPassword.text.toString())
                        } else {
                            app.networkClient.signUp(email, confirmPassword.text.toString(), null)
                        }
                        CropUtils.addContinuation(request, Task.UI_THREAD_EXECUTOR, EmailChangeCallback(activity, email, app))
                    }
                }
            }

            else -> {
                with(activity) {
                    val app = application as? AppContextProvider ?: return

                    val email = persistence.getStringPreference("userEmail")

                    email?.let {
                        // With no stored email, nothing is sent and no feedback is shown.
                        app.networkClient.requestPasswordReset(email, GestureHolder(27, activity))
                    }
                }
            }
        }
    }
}
