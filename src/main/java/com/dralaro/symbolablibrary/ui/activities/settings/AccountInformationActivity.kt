/*
 * Shows the signed-in user's stored name and email and offers a logout button. refreshContent
 * copies both values from the application's persistence into two text views, and onCreate binds
 * those views. The logout handler clears the session and opens the login screen in a fresh task.
 */
package com.dralaro.symbolablibrary.ui.activities.settings

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.interfaces.IApplication
import com.dralaro.symbolablibrary.ui.activities.LoginActivity2021

class AccountInformationActivity : BaseSettingsPageActivity(R.layout.activity_account_information, "AccountInformation") {

    lateinit var nameText: TextView
    lateinit var emailText: TextView

    override fun refreshContent() {
        // When the application does not implement IApplication, this returns early and the views
        // keep their previous text.
        val impl = application as? IApplication ?: return

        val name = impl.persistence.userName
        val email = impl.persistence.userEmail

        nameText.text = name
        emailText.text = email
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<Button>(R.id.logout_button).setOnClickListener {
            (application as? IApplication)?.userAccountModel?.clearSession()

            val target = Intent(this, LoginActivity2021::class.java).putExtra("Login_Reason", "Logout")
            // CLEAR_TASK together with NEW_TASK removes every activity in the current task, so
            // Back cannot return to settings after logging out.
            target.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(target)
            finish()
        }


        // The views are bound after the listener; refreshContent must not run before this point or
        // the lateinit fields throw.
        nameText = findViewById(R.id.first_name)
        emailText = findViewById(R.id.email)
    }

    companion object
}
