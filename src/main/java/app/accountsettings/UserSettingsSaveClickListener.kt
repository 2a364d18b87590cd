/*
 * Saves the user settings screen by reading the selected identifier of each of six spinners and
 * turning their "ON" choices into booleans. For a logged-in user, the decimal setting is sent to
 * the server only when it changed, and SaveSettingsCallback receives every value on the UI thread
 * after the requests finish. For a logged-out user, the values go straight to saveSettings with no
 * network call.
 */
package app.accountsettings

import android.view.View
import app.AppContextProvider
import app.crop.CropUtils
import bolts.Task
import com.dralaro.symbolablibrary.networking.UserField
import com.dralaro.symbolablibrary.ui.activities.settings.UserSettingsActivity

class UserSettingsSaveClickListener(private val decimalAdapter: SettingsSpinnerAdapter, private val languageAdapter: SettingsSpinnerAdapter, private val suggestionsAdapter: SettingsSpinnerAdapter, private val historysAdapter: SettingsSpinnerAdapter,
                                    private val themeAdapter: SettingsSpinnerAdapter, private val cameraShutterAdapter: SettingsSpinnerAdapter, private val activity: UserSettingsActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        with(activity) {
            val app = application as? AppContextProvider ?: return
            val selectedDecimal = decimalAdapter.selectedItem.identifier
            val selectedLanguage = languageAdapter.selectedItem.identifier
            // Matching is exact, so any identifier other than "ON" means false.
            val selectedSuggestions = suggestionsAdapter.selectedItem.identifier == "ON"
            val selectedHistory = historysAdapter.selectedItem.identifier == "ON"
            val selectedTheme = themeAdapter.selectedItem.identifier
            val cameraEnabled = cameraShutterAdapter.selectedItem.identifier == "ON"
            if (app.userAccountModel.isLoggedIn) {
                // Starts with an already completed task, so whenAll always has at least one entry.
                val all: MutableList<Task<String>> = mutableListOf(Task.forResult("Success"))

                // toInt throws NumberFormatException on a non-numeric identifier. For example,
                // with nothing stored the default is 5, so picking "5" adds no request and whenAll
                // finishes with only the seed task, while picking "8" adds the update.
                if (selectedDecimal.toInt() != persistence.getLongPreference("numDecimal", 5).toInt()) {
                    all.add(app.networkClient.updateUserField(UserField.NumDecimalDisplaySettings, selectedDecimal))
                }

                CropUtils.addContinuation(Task.whenAll(all), Task.UI_THREAD_EXECUTOR, SaveSettingsCallback(activity, app, selectedDecimal, selectedLanguage, selectedSuggestions, selectedHistory, selectedTheme, cameraEnabled))
            } else {
                saveSettings(app, selectedDecimal, selectedLanguage, selectedSuggestions, selectedHistory, selectedTheme, cameraEnabled)
            }
        }
    }
}
