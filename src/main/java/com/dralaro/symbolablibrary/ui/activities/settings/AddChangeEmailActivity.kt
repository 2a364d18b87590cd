package com.dralaro.symbolablibrary.ui.activities.settings

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import bolts.Task
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.interfaces.IApplication
import com.dralaro.symbolablibrary.networking.INetworkClient
import common.ui.extensions.onTaskComplete
import common.ui.extensions.showMessage
import lib.core.ui.screens.handlers.ForgotPasswordRequestHandler
import lib.core.ui.screens.handlers.settings.EmailUpdatedDismissAction

/**
 * Screen that either adds an email with a new password or changes an existing email after the
 * current password is given.
 */
class AddChangeEmailActivity : BaseSettingsPageActivity(R.layout.activity_add_change_email, "AddChangeEmail") {

    /**
     * Set only in updateUi; the click listener reads it, so updateUi must run before any click.
     */
    lateinit var currentMode: Mode

    lateinit var emailText: EditText
    lateinit var newPasswordContainer: View
    lateinit var newPasswordLabel: TextView
    lateinit var newPassword: EditText
    lateinit var confirmPasswordLabel: TextView
    lateinit var confirmPassword: EditText
    lateinit var titleText: TextView
    lateinit var button: Button
    lateinit var forgotPassword: Button

    override fun updateUi() {
        val app = application as? IApplication ?: return

        // A logged-out user has no account to edit, so the screen closes.
        if (!app.userAccountModel.isLoggedIn) {
            finish()
            return
        }

        // Without a usable stored email the user adds one together with a new password
        val email = app.persistence.userEmail
        // Also falls back to add mode when persistence says the email cannot be changed, even if
        // one is stored.
        if (email.isNullOrBlank() || !app.persistence.isEmailChangeable()) {
            currentMode = Mode.AddEmailAndPassword
            titleText.text = getText(R.string.add_email)
            button.text = getText(R.string.add_email)

            newPasswordContainer.visibility = View.VISIBLE
            newPasswordLabel.visibility = View.VISIBLE
            newPassword.visibility = View.VISIBLE
            confirmPasswordLabel.visibility = View.VISIBLE
            // In add mode the second field confirms the new password; in change mode the same
            // field holds the current password.
            confirmPasswordLabel.text = getString(R.string.confirm_new_password)

            confirmPassword.visibility = View.VISIBLE
            forgotPassword.visibility = View.GONE
        } else {
            currentMode = Mode.ChangeEmail
            titleText.text = getText(R.string.change_email)
            button.text = getText(R.string.update_email)

            newPasswordContainer.visibility = View.GONE
            newPasswordLabel.visibility = View.GONE
            newPassword.visibility = View.GONE
            confirmPasswordLabel.visibility = View.VISIBLE
            confirmPasswordLabel.text = getString(R.string.current_password)

            confirmPassword.visibility = View.VISIBLE
            forgotPassword.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        emailText = findViewById(R.id.new_email)
        // An email passed in the "TargetEmail" extra prefills the field; without it the field
        // stays empty.
        val providedEmail = intent.getStringExtra("TargetEmail")
        if (providedEmail != null) {
            emailText.setText(providedEmail)
        }

        newPasswordContainer = findViewById(R.id.password_container)
        newPasswordLabel = findViewById(R.id.new_password_label)
        newPassword = findViewById(R.id.new_password)
        confirmPasswordLabel = findViewById(R.id.confirm_password_label)
        confirmPassword = findViewById(R.id.confirm_password)

        titleText = findViewById(R.id.title_text)
        button = findViewById(R.id.update_button)
        forgotPassword = findViewById(R.id.forgot_password)

        button.setOnClickListener {
            val app = (application as? IApplication) ?: return@setOnClickListener

            val email = emailText.text.toString()

            val task = when (currentMode) {
                Mode.AddEmailAndPassword -> {
                    app.networkClient.requestSubscription(email, newPassword.text.toString(), confirmPassword.text.toString())
                }
                // Change mode sends the current password and null in place of a confirmation.
                Mode.ChangeEmail ->
                    app.networkClient.requestSubscription(email, confirmPassword.text.toString(), null)
            }

            class EmailUpdateCallback : (Task<Any>) -> Unit {
                override fun invoke(g3: Task<Any>) {
                    val error = g3.error
                    val message = error?.message
                    if (g3.isFaulted) {
                        // Only network errors that carry a message are shown as is; anything else
                        // gets the generic failure text.
                        if (error is INetworkClient.NetworkException && message != null) {
                            this@AddChangeEmailActivity.showMessage(message, false, true)
                        } else {
                            this@AddChangeEmailActivity.showMessage(getString(R.string.update_email_failure), false, true)
                        }
                    } else {
                        // Persistence is updated only after the request succeeds, with the email
                        // as typed at click time.
                        app.persistence.userEmail = email
                        app.persistence.isEmailChanged = true

                        // Reruns app start handling so the rest of the app picks up the new email.
                        app.onAppStart()

                        // Reads currentMode when the task finishes, not when it was sent.
                        val successMessage = getString(
                            if (currentMode == Mode.AddEmailAndPassword)
                                R.string.add_email_success
                            else
                                R.string.change_email_success
                        )
                        this@AddChangeEmailActivity.showMessage(
                            successMessage,
                            successButton = EmailUpdatedDismissAction(this)
                        )
                    }
                }
            }

            onTaskComplete(task, Task.UI_THREAD_EXECUTOR, EmailUpdateCallback())
        }

        forgotPassword.setOnClickListener {
            val logger = ((application as? IApplication) ?: return@setOnClickListener)

            val email = logger.persistence.userEmail
            // With no stored email nothing is sent; the button is shown only in change mode, where
            // an email exists.
            if (email != null)
                logger.networkClient.checkLoginStatus(email, ForgotPasswordRequestHandler(this));
        }

        // Must come after every view is bound, since updateUi writes to them and sets currentMode.
        updateUi()
    }

    enum class Mode {
        AddEmailAndPassword,
        ChangeEmail
    }

    companion object
}
