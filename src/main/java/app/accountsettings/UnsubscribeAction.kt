package app.accountsettings

import app.AppContextProvider
import app.login.ui.MultiActionCallable
import com.dralaro.symbolablibrary.networking.LogActivityTypes
import com.dralaro.symbolablibrary.ui.activities.settings.ManageSubscriptionsActivity

/**
 * Runs after the user confirms unsubscribing: logs the click, then sends the unsubscribe request.
 */
class UnsubscribeAction(private val app: AppContextProvider, private val activity: ManageSubscriptionsActivity) : () -> Unit {
    override fun invoke() {
        app.networkClient.logActivity(LogActivityTypes.Registration, "UnsubscribeClicked")
        val request = app.networkClient.setAccountForUnsubscribe()
        // The result is discarded as void, and the follow-up takes only the activity and app.
        request.makeVoid().b(MultiActionCallable(2, activity, app))
    }
}
