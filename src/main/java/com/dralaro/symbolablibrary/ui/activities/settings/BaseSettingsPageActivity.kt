/*
 * The abstract base inflates the layout passed to its constructor, routes the on-screen back
 * button through the back dispatcher, logs "OpenSettingsPage" with screenName, and installs a
 * BackHandler. onResume is final and always calls refreshContent, so subclasses place their
 * per-visit UI updates there.
 */
package com.dralaro.symbolablibrary.ui.activities.settings

import app.AppContextProvider
import app.tasks.BackHandler
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.networking.LogActivityTypes
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.utils.LanguageSensitiveActivity
import android.os.Bundle
import android.view.View

abstract class BaseSettingsPageActivity(
    val layoutResId: Int,
    val screenName: String
) : LanguageSensitiveActivity() {

    var backPressedAction: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(layoutResId)

        // Going through the dispatcher means the on-screen button triggers the same BackHandler
        // callback as the system back gesture.
        findViewById<View>(R.id.btnBack).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        val app = application
        if (app is AppContextProvider) {
            (app as ApplicationBase).networkClient.logActivity(
                LogActivityTypes.General, "OpenSettingsPage", screenName
            )
        }
        // The callback is tied to this activity's lifecycle, so it is active only while the
        // activity is at least started.
        onBackPressedDispatcher.addCallback(this, BackHandler(this, 7))
    }

    final override fun onResume() {
        super.onResume()
        refreshContent()
    }

    abstract fun refreshContent()

    companion object {
        const val defaultValue = 0
    }
}
