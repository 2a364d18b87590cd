/*
 * Runs as a continuation after an avatar upload. A faulted task goes to the activity's error
 * handling. Otherwise the update is logged, and a DispatchRunnable built from the app, the data
 * URL and the activity is posted to the hosting activity's UI thread.
 */
package app.accountsettings

import app.AppContextProvider
import app.install.ActivityUtils
import app.tasks.DispatchRunnable
import com.dralaro.symbolablibrary.networking.LogActivityTypes
import com.dralaro.symbolablibrary.ui.activities.settings.AccountDetailsActivity
import bolts.Continuation
import bolts.Task

// Handles the result of an avatar update
// and updates the activity
class AvatarUpdateTask(private val activity: AccountDetailsActivity, private val app: AppContextProvider, private val dataUrl: String) :
    Continuation<Void, Unit?> {
    override fun then(task: Task<Void>): Unit? {
        if (task.isFaulted) {
            // The avatar update failed, pass the error to the activity
            activity.handleError(task.error)
            return Unit
        }

        val application = activity.application
        if (application is AppContextProvider) {
            val networkClient = application.networkClient
            networkClient.logActivity(LogActivityTypes.Registration, "UpdatedAvatar")
        }


        // When no hosting activity is found, the method returns null rather than Unit and nothing
        // is dispatched.
        val mainActivity = ActivityUtils.findActivity(activity) ?: return null

        mainActivity.runOnUiThread(DispatchRunnable(app, dataUrl, activity, 3))
        return Unit
    }
}
