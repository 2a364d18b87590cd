/*
 * Pairs a stable identifier with its shown label, which toString returns so that anything
 * rendering the item as text shows the label. The secondary constructor resolves that label from a
 * string resource.
 */
package app.accountsettings

import com.dralaro.symbolablibrary.ui.activities.settings.UserSettingsActivity

class SettingsOption(val identifier: String, val displayString: String) {
    constructor(activity: UserSettingsActivity, identifier: String, displayStringId: Int) : this(identifier, activity.resources.getString(displayStringId))

    override fun toString(): String {
        return displayString
    }
}
