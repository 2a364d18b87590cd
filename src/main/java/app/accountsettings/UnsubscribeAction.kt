package app.accountsettings

import app.AppContextProvider
import app.login.ui.MultiActionCallable
import bolts.Task
import com.dralaro.symbolablibrary.networking.LogActivityTypes
import com.dralaro.symbolablibrary.ui.activities.settings.ManageSubscriptionsActivity

/**
 * Runs after the user confirms unsubscribing: logs the click, then sends the unsubscribe request.
 */
class UnsubscribeAction(private val app: AppContextProvider, private val activity: ManageSubscriptionsActivity) : () -> Unit {
    override fun invoke() {
        app.networkClient.logActivity(LogActivityTypes.Registration, "UnsubscribeClicked")
        val request = app.networkClient.setAccountForUnsubscribe()
        // The follow-up takes only the activity and app, and shows its message on the UI thread.
        request.continueWith(MultiActionCallable(2, activity, app), Task.UI_THREAD_EXECUTOR)
    }
}
