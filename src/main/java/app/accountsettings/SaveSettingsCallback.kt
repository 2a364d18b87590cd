/*
 * Handles the result of a settings update: a faulted Task shows a failure message, otherwise the
 * values captured at construction are passed to the activity's saveSettings. The callback saves
 * exactly the choices it was built with, not whatever the screen shows when the Task completes.
 */
package app.accountsettings

import app.AppContextProvider
import app.install.ActivityUtils
import com.dralaro.symbolablibrary.R as AppResources
import com.dralaro.symbolablibrary.ui.activities.settings.UserSettingsActivity
import bolts.Task

internal class SaveSettingsCallback(
    private val activity: UserSettingsActivity,
    private val prefs: AppContextProvider,
    private val lang: String,
    private val currLang: String,
    private val suggestionEnabled: Boolean,
    private val historyEnabled: Boolean,
    private val unitsLang: String,
    private val cameraShutter: Boolean
) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        // Unchecked cast: a result that is not a Task throws ClassCastException here.
        val result = result as Task<*>
        if (result.isFaulted) {
            val message = activity.getString(AppResources.string.update_settings_fail)
            ActivityUtils.showMessage(activity, message, false, true, null)
            // Returning here means saveSettings never runs for a faulted update.
            return
        }
        activity.saveSettings(
            prefs,
            lang,
            currLang,
            suggestionEnabled,
            historyEnabled,
            unitsLang,
            cameraShutter
        )
    }
}
