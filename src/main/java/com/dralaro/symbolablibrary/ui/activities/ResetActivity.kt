/*
 * Shows a screen with an email field, a reset button and a back button. Both buttons use
 * ResetClickListener, told apart by index 0 for reset and 1 for back. onCreate also builds a
 * GestureHolder with this activity. The onActivityResult and onResume overrides only call the
 * superclass.
 */
package com.dralaro.symbolablibrary.ui.activities

import app.wrapper.GestureHolder
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import app.login.ui.ResetClickListener
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.utils.LanguageSensitiveActivity

class ResetActivity : LanguageSensitiveActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_reset)

        // The !! throws if the layout has no view with this id.
        emailField = findViewById<EditText>(R.id.reset_email_et)!!
        val resetButton = findViewById<Button>(R.id.reset_reset_btn)

        controller = GestureHolder(27, this)
        resetButton.setOnClickListener(ResetClickListener(this, 0))

        val backButton = findViewById<View>(R.id.btnBack)
        backButton.setOnClickListener(ResetClickListener(this, 1))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Public and assigned only in onCreate, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var emailField: EditText

    lateinit var controller: GestureHolder

    companion object {
        val defaultValue = 0
    }
}
