/*
 * Shows the unlock-full-experience screen. It reads the PATH and REASON extras and wires the
 * close, subscribe and sign-up buttons. It also attaches a ButtonWidthSyncListener to the layout
 * and asks the billing manager for subscription settings, passing the result to a
 * MultiActionCallable. Close and sign-up use UnlockClickListener with indices 0 and 1, while
 * subscribe uses a DispatchingClickListener that is given the application.
 */
package com.dralaro.symbolablibrary.ui.activities

import com.dralaro.symbolablibrary.interfaces.IApplication
import android.os.Bundle
import android.view.View
import android.widget.Button
import app.login.ui.ButtonWidthSyncListener
import app.login.ui.DispatchingClickListener
import app.login.ui.UnlockClickListener
import app.login.ui.MultiActionCallable
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.utils.LanguageSensitiveActivity

class UnlockFullExperienceActivity : LanguageSensitiveActivity() {

    lateinit var subscribeButton: Button
    lateinit var signupButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = getApplication() as? IApplication
        // Returning here skips setContentView, so every lateinit field stays unset and reading one
        // throws.
        if (app == null) return

        setContentView(R.layout.activity_unlock_full_experience)

        // A missing PATH gives an empty list, and a missing REASON falls back to
        // "unlockFullExperience".
        paths = intent.extras?.getStringArray("PATH")?.toList() ?: listOf()
        reason = intent.extras?.getString("REASON") ?: "unlockFullExperience"

        findViewById<View>(R.id.close_btn).setOnClickListener(UnlockClickListener(this, 0))

        subscribeButton = findViewById(R.id.subscribe_btn)
        subscribeButton.setOnClickListener(DispatchingClickListener(1, this, app))

        signupButton = findViewById(R.id.sign_up_btn)
        signupButton.setOnClickListener(UnlockClickListener(this, 1))

        val menuView = findViewById<View>(R.id.unlock_full_layout)
        val layoutListener = menuView.viewTreeObserver
        // Adding a listener to an observer that is no longer alive throws IllegalStateException,
        // so the listener is added only while the observer is alive.
        if (layoutListener.isAlive) {
            // The subscribe button's layoutParams is passed in both parameter positions.
            layoutListener.addOnGlobalLayoutListener(ButtonWidthSyncListener(menuView, this, subscribeButton.layoutParams, subscribeButton.layoutParams))
        }

        val billingApp = getApplication() as? IApplication
        if (billingApp != null) {
            // The cast throws if the application is not a GraphingCalculatorApp. If billingManager
            // is null, the ?.let skips the settings request.
            val billingManager = (billingApp as GraphingCalculatorApp).billingManager
            billingManager?.let {
                it.getSubscriptionSettings("").continueWith(
                    MultiActionCallable(1, it, this)
                )
            }
        }

    }

    lateinit var reason: String
    lateinit var paths: List<String>

    companion object {
        val defaultValue = 0
    }
}
