/*
 * When invoked, compares the six spinner selections with the stored preferences and the activity's
 * current language. If nothing differs, the activity finishes at once; otherwise a confirmation
 * dialog about unsaved preferences is shown. Each selection is read through an adapter's
 * selectedItem, so every adapter's selectedIndex must be in range.
 */
package app.accountsettings

import app.install.ActivityUtils
import com.dralaro.symbolablibrary.R as AppResources
import com.dralaro.symbolablibrary.ui.activities.settings.UserSettingsActivity
import callbacks.MessageCallback

internal class UnsavedChangesCheck(
    private val decimalSpinner: SettingsSpinnerAdapter,
    private val langSpinner: SettingsSpinnerAdapter,
    private val suggestionSpinner: SettingsSpinnerAdapter,
    private val historySpinner: SettingsSpinnerAdapter,
    private val digitsSpinner: SettingsSpinnerAdapter,
    private val cameraSpinner: SettingsSpinnerAdapter,
    private val activity: UserSettingsActivity
) : () -> Unit {
    override fun invoke() {
        val decimal = decimalSpinner.selectedItem!!.identifier
        val lang = langSpinner.selectedItem!!.identifier
        // Toggle spinners treat the identifier "ON" as enabled; any other identifier counts as
        // disabled.
        val enableSuggestions = suggestionSpinner.selectedItem!!.identifier == "ON"
        val enableHistory = historySpinner.selectedItem!!.identifier == "ON"
        // toInt throws NumberFormatException if the digits identifier is not numeric.
        val validDigits = digitsSpinner.selectedItem!!.identifier.toInt()
        val enableCameraShutter = cameraSpinner.selectedItem!!.identifier == "ON"

        // The decimal count is stored as a long with a default of 5, so a selection of "5" with
        // nothing stored counts as unchanged.
        var changesDetected = decimal.toInt() != activity.persistence.getLongPreference("numDecimal", 5L).toInt()
        if (enableSuggestions != activity.persistence.getBooleanPreference("suggestionEnable", true))
            changesDetected = true
        if (enableHistory != activity.persistence.getBooleanPreference("historyEnable", true))
            changesDetected = true
        val currLang = activity.currLang
        if(lang != currLang)
            changesDetected = true
        val validDigitsPref = activity.persistence.getUserThemePreference()
        if (validDigits != validDigitsPref)
            changesDetected = true
        val enableCameraShutterCurr = activity.persistence.getBooleanPreference("cameraShutter", true)
        // The shutter comparison is folded into the exit test: the activity finishes only when the
        // shutter setting matches and no earlier difference was found.
        if (enableCameraShutter == enableCameraShutterCurr && !changesDetected) {
            activity.finish()
            return
        }

        val message = activity.getString(AppResources.string.unsaved_preferences)
        val ok = activity.getString(AppResources.string.discard_preferences)
        // The dialog gets a MessageCallback bound to the activity, and the activity is not
        // finished on this path.
        val cancel = MessageCallback(8, activity)
        ActivityUtils.showConfirmation(activity, message, ok, AppResources.string.cancel, cancel)
    }
}
