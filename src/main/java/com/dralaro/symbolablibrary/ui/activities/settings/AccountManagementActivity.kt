/*
 * The settings page offers clearing the notebook, deleting the account and clearing practice data,
 * and each button gets an AccountManagementClickListener with a different integer (0, 1, 2). On
 * every resume, refreshContent closes the page once the user is no longer logged in.
 */
package com.dralaro.symbolablibrary.ui.activities.settings

import app.AppContextProvider
import app.accountsettings.AccountManagementClickListener
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.ui.ApplicationBase
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

class AccountManagementActivity :
    BaseSettingsPageActivity(
        R.layout.activity_account_management,
        "AccountManagement"
    ) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        findViewById<Button>(R.id.clear_notebook).setOnClickListener(
            AccountManagementClickListener(
                this,
                0
            )
        )
        findViewById<Button>(R.id.delete_account).setOnClickListener(
            AccountManagementClickListener(
                this,
                1
            )
        )

        val app = application
        // Without an AppContextProvider, the practice-data text and button keep their layout
        // visibility and the button gets no listener.
        if (app !is AppContextProvider) return

        val practiceDataText = findViewById<TextView>(R.id.practice_data_text)
        val clearPracticeDataButton = findViewById<Button>(R.id.clear_practice_data_btn)
        clearPracticeDataButton.setOnClickListener(
            AccountManagementClickListener(
                this,
                2
            )
        )

        // Practice data controls are always hidden
        practiceDataText.visibility = View.GONE
        clearPracticeDataButton.visibility = View.GONE
    }

    override fun refreshContent() {
        val app = application
        if (app !is AppContextProvider) return
        // finish only ends this page, so returning here after logging out closes it at once.
        if (!(app as ApplicationBase).userAccountModel.isLoggedIn) finish()
    }

    companion object
}
