package com.dralaro.symbolablibrary.ui.activities.settings

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.accountsettings.AddChangeEmailClickListener
import app.tasks.PersistenceProvider
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.interfaces.IApplication
import com.dralaro.symbolablibrary.models.Persistence

/**
 * Screen that either adds an email with a new password or changes an existing email after the
 * current password is given.
 */
class AddChangeEmailActivity : BaseSettingsPageActivity(R.layout.activity_add_change_email, "AddChangeEmail") {

    /**
     * Set only in refreshContent; the click listener reads it, so refreshContent must run before
     * any click.
     */
    lateinit var currentMode: Mode

    val persistence: Persistence by lazy(PersistenceProvider(this, 8))

    lateinit var emailText: EditText
    lateinit var newPasswordContainer: View
    lateinit var newPasswordLabel: TextView
    lateinit var newPassword: EditText
    lateinit var confirmPasswordLabel: TextView
    lateinit var confirmPassword: EditText
    lateinit var titleText: TextView
    lateinit var button: Button
    lateinit var forgotPassword: Button
    lateinit var spinner: View

    override fun refreshContent() {
        val app = application as? IApplication ?: return

        // A logged-out user has no account to edit, so the screen closes.
        if (!app.userAccountModel.isLoggedIn) {
            finish()
            return
        }

        // Without a usable stored email the user adds one together with a new password
        val email = persistence.getStringPreference("userEmail")
        // Also falls back to add mode when the account has no password, even if an email is
        // stored.
        if (email.isNullOrBlank() || !persistence.getBooleanPreference("userHasPassword", false)) {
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

        emailText = findViewById<EditText>(R.id.new_email)!!
        // An email passed in the "TargetEmail" extra prefills the field; without it the field
        // stays empty.
        val providedEmail = intent.getStringExtra("TargetEmail")
        if (providedEmail != null) {
            emailText.setText(providedEmail)
        }

        newPasswordContainer = findViewById<View>(R.id.password_container)!!
        newPasswordLabel = findViewById<TextView>(R.id.new_password_label)!!
        newPassword = findViewById<EditText>(R.id.new_password)!!
        confirmPasswordLabel = findViewById<TextView>(R.id.confirm_password_label)!!
        confirmPassword = findViewById<EditText>(R.id.confirm_password)!!

        titleText = findViewById<TextView>(R.id.title_text)!!
        button = findViewById<Button>(R.id.update_button)!!
        forgotPassword = findViewById<Button>(R.id.forgot_password)!!
        spinner = findViewById<View>(R.id.spinner)!!

        // Submitting sends the new email (and password) through EmailChangeCallback; forgot
        // password asks for a reset mail to the stored email.
        button.setOnClickListener(AddChangeEmailClickListener(this, 0))
        forgotPassword.setOnClickListener(AddChangeEmailClickListener(this, 1))

        // Must come after every view is bound, since refreshContent writes to them and sets
        // currentMode.
        refreshContent()
    }

    enum class Mode {
        AddEmailAndPassword,
        ChangeEmail
    }

    companion object
}
