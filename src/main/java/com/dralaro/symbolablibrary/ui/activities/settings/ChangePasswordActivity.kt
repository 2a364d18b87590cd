/*
 * The form binds the current, new and confirm password fields, a forgot-password button and a
 * spinner. Update and forgot-password clicks go to ChangePasswordClickListener with 0 and 1, which
 * hold this activity. refreshContent is empty, so resuming the page leaves the fields as they are.
 */
package com.dralaro.symbolablibrary.ui.activities.settings

import app.accountsettings.ChangePasswordClickListener
import app.tasks.PersistenceProvider
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.models.Persistence

class ChangePasswordActivity :
    BaseSettingsPageActivity(R.layout.activity_change_password, "ChangePassword") {

    lateinit var currentPasswordText: EditText
    lateinit var newPasswordText: EditText
    lateinit var confirmPasswordText: EditText
    lateinit var forgotPassword: Button
    lateinit var spinner: View

    /**
     * Nothing is computed until the first access of persistence. Kotlin's default lazy is
     * synchronized.
     */
    val persistence: Persistence by lazy(PersistenceProvider(this, 7))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.currentPasswordText = findViewById<EditText>(R.id.current_password)
        this.newPasswordText = findViewById<EditText>(R.id.new_password)
        this.confirmPasswordText = findViewById<EditText>(R.id.confirm_password)
        this.forgotPassword = findViewById<Button>(R.id.forgot_password)
        this.spinner = findViewById<View>(R.id.spinner)!!
        findViewById<Button>(R.id.update_button).setOnClickListener(
            ChangePasswordClickListener(
                this,
                0
            )
        )
        forgotPassword.setOnClickListener(ChangePasswordClickListener(this, 1))
    }

    /**
     * The abstract base requires this method, but the page has nothing to reload, so typed
     * passwords survive a pause and resume.
     */
    override fun refreshContent() {

    }

    companion object
}
