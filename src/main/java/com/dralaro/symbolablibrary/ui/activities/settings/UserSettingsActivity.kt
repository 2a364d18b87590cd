/*
 * UserSettingsActivity shows a settings screen with six spinners: language, decimal places,
 * suggestions, search history, theme and camera shutter sound. Each spinner is backed by a
 * SettingsSpinnerAdapter of SettingsOption keys and starts on the value read from persistence or
 * the language manager. The same six adapters go to both the update-button listener and the
 * back-press check. saveSettings compares each chosen value with the stored one and logs and
 * writes only the values that differ. A language change recreates the activity, and the next
 * onCreate shows the success message by reading an intent extra and then removing it.
 */
package com.dralaro.symbolablibrary.ui.activities.settings

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import app.accountsettings.SettingsOption
import app.accountsettings.SettingsSpinnerAdapter
import app.accountsettings.SpinnerItemSelectedListener
import app.accountsettings.UnsavedChangesCheck
import app.accountsettings.UserSettingsSaveClickListener
import app.install.ActivityUtils
import app.install.LanguageManager
import app.tasks.PersistenceProvider
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.interfaces.IApplication
import com.dralaro.symbolablibrary.models.Persistence
import com.dralaro.symbolablibrary.models.UserAccountModel
import com.dralaro.symbolablibrary.networking.LogActivityTypes
import com.dralaro.symbolablibrary.networking.NetworkClient
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.utils.LocaleHelper
import com.dralaro.symbolablibrary.utils.WebViewFeatureSupported

class UserSettingsActivity : BaseSettingsPageActivity(R.layout.activity_user_settings, "UserSettings") {

    /**
     * Built on first access under a lock, so the first read in onCreate creates the Persistence
     * instance and every later access reuses it.
     */
    val persistenceLazy: Lazy<Persistence> = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED, initializer = PersistenceProvider(this, 9))
    /**
     * Delegates to persistenceLazy, so reading this property triggers the lazy initialisation.
     */
    val persistence: Persistence by persistenceLazy


    lateinit var languageSpinner: Spinner
    lateinit var historySpinner: Spinner
    lateinit var decimalSpinner: Spinner
    lateinit var suggestionsSpinner: Spinner
    lateinit var themeSpinner: Spinner
    lateinit var cameraShutterSpinner: Spinner

    lateinit var historyText: TextView
    lateinit var decimalText: TextView
    lateinit var suggestionsText: TextView
    lateinit var themeText: TextView

    /**
     * Holds the language in effect. saveSettings compares the chosen language against it to decide
     * whether to recreate the activity, and updates it when the language changes.
     */
    lateinit var currLang: String

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        val applicationBase = application as IApplication
        val languageManager = (applicationBase as GraphingCalculatorApp).language
        currLang = languageManager.getSelectedLanguage(this)



        languageSpinner = findViewById<Spinner>( R.id.language_options )!!
        val languageText = findViewById<TextView>( R.id.language_text )

        if (application !is IApplication) return

        // Keeps only the six listed codes. The spinner order follows the iteration order of
        // supportedLanguages, not the order of this list.
        val languagesWeSupport = LanguageManager.supportedLanguages.filter {
            listOf("en", "pt", "he", "ar", "es", "zs").contains(it.key)
        }
        // The option key is the language code and the label is its display name, so
        // findPosition(currLang) matches on the code.
        val languageOptions = languagesWeSupport.map { Pair(it.key, it.value.displayName) }.map { SettingsOption(it.first, it.second) }
        val languageAdapter = SettingsSpinnerAdapter(this, this, languageOptions.toTypedArray())

        languageSpinner.adapter = languageAdapter
        // The index is applied to both the spinner and the adapter, so the adapter's recorded
        // selection matches what the spinner shows.
        val languageIndex = languageAdapter.findPosition(currLang)
        languageSpinner.setSelection(languageIndex)
        languageAdapter.setSelectedIndex(languageIndex)
        // Each spinner's listener gets its own index, from 0 for language to 5 for camera shutter.
        languageSpinner.onItemSelectedListener = SpinnerItemSelectedListener(languageAdapter, 0)



        decimalSpinner = findViewById<Spinner>( R.id.decimal_options )!!
        decimalText = findViewById<TextView>( R.id.decimal_place_text )!!

        // This is an inclusive range, giving nine options with keys "2" through "10".
        val decimalPlaces = (2 .. 10)


        val decimalOptions = decimalPlaces.map { SettingsOption("$it", "$it") }
        val decimalAdapter = SettingsSpinnerAdapter(this, this, decimalOptions.toTypedArray())

        decimalSpinner.adapter = decimalAdapter
        // The stored Long (default 5) becomes a String so it can match an option key. For example,
        // 5L becomes "5", which is found at position 3.
        val decimalIndex = decimalAdapter.findPosition(persistence.getLongPreference("numDecimal", 5).toInt().toString())
        decimalSpinner.setSelection(decimalIndex )
        decimalAdapter.setSelectedIndex(decimalIndex)


        decimalSpinner.onItemSelectedListener = SpinnerItemSelectedListener(decimalAdapter, 1)


        suggestionsSpinner = findViewById<Spinner>( R.id.suggestions_options )!!
        suggestionsText = findViewById<TextView>( R.id.as_you_suggest_text )!!


        val suggestionsOptions = arrayOf(
                SettingsOption(this, "ON", R.string.suggestions_on),
                SettingsOption(this, "OFF", R.string.suggestions_off)
        )
        val suggestionsAdapter = SettingsSpinnerAdapter(this, this, suggestionsOptions)

        suggestionsSpinner.adapter = suggestionsAdapter
        // The stored boolean is mapped to the "ON"/"OFF" keys used by the options above.
        val suggestionsBool = if (persistence.getBooleanPreference("suggestionEnable", true)) "ON" else "OFF"
        val suggestionsIndex = suggestionsAdapter.findPosition(suggestionsBool)
        suggestionsSpinner.setSelection(suggestionsIndex )
        suggestionsAdapter.setSelectedIndex(suggestionsIndex)
        suggestionsSpinner.onItemSelectedListener = SpinnerItemSelectedListener(suggestionsAdapter, 2)




        historySpinner = findViewById<Spinner>( R.id.history_options )!!
        historyText = findViewById<TextView>( R.id.search_history_text )!!


        // History reuses the suggestions on/off label strings. Only the stored key differs.
        val historyOptions = arrayOf(
                SettingsOption(this, "ON", R.string.suggestions_on),
                SettingsOption(this, "OFF", R.string.suggestions_off)
        )
        val historyAdapter = SettingsSpinnerAdapter(this, this, historyOptions)
        historySpinner.adapter = historyAdapter

        val history = if (persistence.getBooleanPreference("historyEnable", true)) "ON" else "OFF"
        val historyEnable = historyAdapter.findPosition(history)
        historySpinner.setSelection(historyEnable )
        historyAdapter.setSelectedIndex(historyEnable)

        historySpinner.onItemSelectedListener = SpinnerItemSelectedListener(historyAdapter, 3)


        themeText = findViewById<TextView>( R.id.theme_label )!!

        // These keys are parsed to Int in saveSettings and compared with the AppCompatDelegate
        // night-mode values: -1 means follow system, 1 means light and 2 means dark.
        val themeOptions = arrayOf(
                SettingsOption(this, "-1", R.string.automatic_theme),
                SettingsOption(this, "1", R.string.light_theme),
                SettingsOption(this, "2", R.string.dark_theme)
        )
        val themeAdapter = SettingsSpinnerAdapter(this, this, themeOptions)
        themeSpinner = findViewById<Spinner>( R.id.theme_options )!!
        themeSpinner.adapter = themeAdapter

        // The stored theme Int becomes a String to match one of the keys "-1", "1" or "2".
        val themeSelected = themeAdapter.findPosition(persistence.getUserThemePreference().toString())
        themeSpinner.setSelection(themeSelected)
        themeSpinner.onItemSelectedListener = SpinnerItemSelectedListener(themeAdapter, 4)

        cameraShutterSpinner = findViewById<Spinner>( R.id.camera_shutter_options )!!
        val cameraShutterText = findViewById<TextView>( R.id.camera_shutter_sound )

        val cameraShutterOptions = arrayOf(
            SettingsOption(this, "ON", R.string.suggestions_on),
            SettingsOption(this, "OFF", R.string.suggestions_off)
        )
        val cameraShutterAdapter = SettingsSpinnerAdapter(this, this, cameraShutterOptions)
        cameraShutterSpinner.adapter = cameraShutterAdapter

        val cameraShutterSoundBool = if (persistence.getBooleanPreference("cameraShutter", true)) "ON" else "OFF"
        val cameraShutterEnable = cameraShutterAdapter.findPosition(cameraShutterSoundBool)
        cameraShutterSpinner.setSelection(cameraShutterEnable )
        cameraShutterAdapter.setSelectedIndex(cameraShutterEnable)

        cameraShutterSpinner.onItemSelectedListener = SpinnerItemSelectedListener(cameraShutterAdapter, 5)


        // The theme row is shown only when the force-dark check passes. Otherwise the spinner and
        // its label are both hidden.
        val supportsDark = WebViewFeatureSupported.isForceDarkSupported()
        themeSpinner.visibility = if (supportsDark) View.VISIBLE else View.GONE
        themeText.visibility = if (supportsDark) View.VISIBLE else View.GONE


        // The save listener and the unsaved-changes check receive the same adapter instances in
        // the same order, so both see the same selections.
        findViewById<Button>( R.id.update_button ).setOnClickListener(
                UserSettingsSaveClickListener(decimalAdapter, languageAdapter, suggestionsAdapter, historyAdapter, themeAdapter, cameraShutterAdapter, this)
        )
        backPressedAction = UnsavedChangesCheck(decimalAdapter, languageAdapter, suggestionsAdapter, historyAdapter, themeAdapter, cameraShutterAdapter, this)


        // Decimal, suggestion and history settings are hidden
        decimalSpinner.visibility = View.GONE
        decimalText.visibility = View.GONE
        suggestionsSpinner.visibility = View.GONE
        suggestionsText.visibility = View.GONE
        historySpinner.visibility = View.GONE
        historyText.visibility = View.GONE

        // saveSettings sets this extra before calling recreate(). Removing it here means the
        // success message appears only once and not on later recreations.
        if (intent.getBooleanExtra("SHOW_UPDATED_SETTINGS", false)) {
            ActivityUtils.showMessage(this, this.getString(R.string.update_settings_success))
            intent.removeExtra("SHOW_UPDATED_SETTINGS")
        }
    }

    override fun refreshContent() {}

    /**
     * Settings are handled one at a time: each chosen value is compared with its stored value, and
     * only differences are logged and saved. Language comes last because changing it calls
     * recreate(). numDecimal and theme must be integer strings, because toInt() throws otherwise.
     */
    fun saveSettings(app: IApplication, numDecimal: String, selectedLanguage: String, suggestions: Boolean, searchHistory: Boolean, theme: String, cameraShutterSound: Boolean) {

        val decimalPlace = persistence.getLongPreference("numDecimal", 5)
        val selectedDecimalPlace = numDecimal.toInt()
        if (decimalPlace.toInt() != selectedDecimalPlace) {
            // Passing true here means this change is logged only when the user is not logged in
            // (see logUpdate).
            logUpdate(app, "settings.numDecimalDisplay", numDecimal, true)
            persistence.setLongPreference(numDecimal.toInt().toLong(), "numDecimal")
        }

        if (persistence.getBooleanPreference("suggestionEnable", true) != suggestions) {
            logUpdate(app, "settings.mobileAsYouTypeSuggestions", suggestions.toString())
            persistence.setBooleanPreference("suggestionEnable", suggestions)
        }

        if (persistence.getBooleanPreference("historyEnable", true) != searchHistory) {
            logUpdate(app, "settings.searchHistory", searchHistory.toString())
            persistence.setBooleanPreference("historyEnable", searchHistory)
        }

        // For example, "2" becomes 2, which is MODE_NIGHT_YES. That logs "Dark", is stored, and is
        // applied right away through setDefaultNightMode.
        val selectedTheme = theme.toInt()
        if (persistence.getUserThemePreference() != selectedTheme) {
            logUpdate(app, "settings.colorTheme", when(selectedTheme) {
                AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM -> "SystemDefault"
                AppCompatDelegate.MODE_NIGHT_NO -> "Light"
                AppCompatDelegate.MODE_NIGHT_YES -> "Dark"
                else -> "N/A"
            })
            persistence.setUserThemePreference(selectedTheme)
            AppCompatDelegate.setDefaultNightMode(selectedTheme)
        }

        if (persistence.getBooleanPreference("cameraShutter", true) != cameraShutterSound) {
            logUpdate(app, "settings.cameraShutterSound", cameraShutterSound.toString())
            persistence.setBooleanPreference("cameraShutter", cameraShutterSound)
        }

        // The log call runs before the NetworkClient is replaced, so it goes through the old
        // client. No message is shown in this branch, because the recreated activity shows it
        // through the intent extra.
        if (currLang != selectedLanguage) {
            logUpdate(app, "settings.mobileLanguage", selectedLanguage)
            currLang = selectedLanguage
            LocaleHelper.applyLanguage(this, selectedLanguage)
            (application as ApplicationBase).networkClient = NetworkClient(application as ApplicationBase) // We need to reset the NetworkClient
            (app as ApplicationBase).eventListener.postNotification("RecreateActivitiesNotification")
            this.intent.putExtra("SHOW_UPDATED_SETTINGS", true)
            // The extra must be set before recreate() so that the new onCreate can see it.
            this.recreate()
        } else {
            // This branch runs even when nothing changed. It sets LocaleHelper.language again and
            // writes the language to a separate Persistence instance, then shows the success
            // message directly.
            val sharedPref: Persistence = Persistence(this)
            LocaleHelper.language = selectedLanguage
            sharedPref.setStringPreference("Locale.Helper.Selected.Language", selectedLanguage)
            ActivityUtils.showMessage(this, this.getString(R.string.update_settings_success))
        }
    }

    companion object {
        /**
         * Logs unless both conditions hold: forAuthenticated is true and the user is logged in.
         * With the default false, the event is always logged. The event name is prefixed with
         * "Update_".
         */
        fun logUpdate(app: IApplication, eventName: String, action: String, forAuthenticated: Boolean = false) {
            if (!forAuthenticated || !(((app as ApplicationBase).userAccountModel as UserAccountModel).isLoggedIn)) {
                app.networkClient.logActivity(LogActivityTypes.General, "Update_" + eventName, action)
            }
        }
    }
}
