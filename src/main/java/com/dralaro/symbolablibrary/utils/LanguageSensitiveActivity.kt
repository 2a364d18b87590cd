/*
 * Base activity that keeps its resources in the language the app selects. attachBaseContext wraps
 * the base context in the language saved under "Locale.Helper.Selected.Language". onCreate
 * compares that saved value with the provider's selected language. When they differ, onCreate
 * applies and saves the wanted language, then recreates the activity, so the new instance's
 * attachBaseContext picks it up. Each instance registers an ActivityRefresher for
 * "RecreateActivitiesNotification" in onCreate and removes it in onDestroy.
 */
package com.dralaro.symbolablibrary.utils

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.AppContextProvider
import app.accountsettings.ActivityRefresher
import app.install.ActivityUtils
import com.dralaro.symbolablibrary.models.Persistence

abstract class LanguageSensitiveActivity : AppCompatActivity() {

    lateinit var recreateActivitiesObserver: ActivityRefresher

    /**
     * Final, so subclasses cannot skip the wrapping. With no saved key the base context is used
     * unchanged.
     */
    public final override fun attachBaseContext(newBase: Context) {
        val persistence = Persistence(newBase)
        val languageKey: String? = persistence.getStringPreference("Locale.Helper.Selected.Language")
        var context = languageKey?.let {
            LocaleHelper.applyLanguage(newBase, languageKey)
        }
        if (context == null) {
            context = newBase
        }
        super.attachBaseContext(context)

        context.resources.configuration.locale.toString()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val application = application
        val contextProvider: AppContextProvider = application as AppContextProvider

        val want = contextProvider.language
        val context = applicationContext
        val wanted = want.getSelectedLanguage(context)
        val stored = Persistence(context).getStringPreference("Locale.Helper.Selected.Language")

        // For example, stored "en" and wanted "ar" saves "ar" through applyLanguage and recreates
        // on the UI thread. When the two are equal, no recreation happens.
        if (stored != wanted) {
            LocaleHelper.applyLanguage(context, wanted)
            val currentActivity = ActivityUtils.findActivity(this)
            currentActivity?.runOnUiThread { recreate() }
        }

        val decorView = window.decorView
        // Only on API 26, the layout direction is set by hand from the wanted code: RTL for "ar"
        // and "he", LTR for any other.
        if (Build.VERSION.SDK_INT == 26) {
            if (wanted == "ar" || wanted == "he") {
                decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
            } else {
                decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
            }
        }

        // The field is lateinit and assigned only here, so onDestroy depends on onCreate having
        // reached this line.
        recreateActivitiesObserver = ActivityRefresher(this)
        contextProvider.eventListener.addObserver("RecreateActivitiesNotification", recreateActivitiesObserver)

        localClassName
        resources.configuration.locale.toString()
    }

    public override fun onDestroy() {
        val contextProvider = (application as AppContextProvider);
        // Removing the observer here keeps recreate notifications from reaching a destroyed
        // activity.
        contextProvider.eventListener.removeObserver(recreateActivitiesObserver)
        super.onDestroy()
    }
}
