/*
 * Implements the login events the network layer reports. Errors become a message posted through
 * DispatchRunnable to the activity that ActivityUtils.findActivity returns. Success logs an
 * AppsFlyer registration or login event, saves the login status and type in preferences and tells
 * the user account model. It then waits for the initial user data before LoginFinishCallback runs.
 */
package app.login.ui

import com.appsflyer.AppsFlyerLib
import com.dralaro.symbolablibrary.models.IUserAccountModel
import com.dralaro.symbolablibrary.models.Persistence
import com.dralaro.symbolablibrary.models.UserAccountModel
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.activities.LoginActivity2021
import app.network.tasks.LoginEvents
import app.dispatch.DispatchRunnable
import app.crop.CropUtils
import bolts.Task
import app.install.ActivityUtils

/**
 * Reports login results back to [LoginActivity2021].
 */
public class LoginListener(private val activity: LoginActivity2021) : LoginEvents {
    public override fun showLoginError(resId: Int) {
        activity.runOnUiThread(ProgressBarRunnable(activity, 1))
        val message: String = activity.resources.getString(resId)
        activity.runOnUiThread(ProgressBarRunnable(activity, 1))
        // Skips the message when the activity is destroyed. Otherwise the message is posted on
        // whichever activity ActivityUtils.findActivity returns, and nothing is shown if that is
        // null.
        if (!activity.isDestroyed) {
            val foreground = ActivityUtils.findActivity(activity)
            foreground?.runOnUiThread(DispatchRunnable(7, activity, message))
        }
    }

    /** Shows the server's alert text the way showLoginError shows its message. */
    public override fun showErrorModal(message: String) {
        activity.runOnUiThread(ProgressBarRunnable(activity, 1))
        if (!activity.isDestroyed) {
            ActivityUtils.findActivity(activity)?.runOnUiThread(DispatchRunnable(7, activity, message))
        }
    }

    public override fun onLoginSuccess(loginType: IUserAccountModel.LoginType, connectedId: String, userId: String?,
            newUser: Boolean) {
        // New users log af_complete_registration with the login type's name as the method, and
        // returning users log af_login with it as the channel.
        if (newUser) {
            val valueArg = HashMap<String, Any>()
            valueArg.put("af_registration_method", loginType.name)
            valueArg.put("af_achievement_id", "")
            AppsFlyerLib.getInstance().logEvent(ActivityUtils.findActivity(activity), "af_complete_registration", valueArg)
        } else {
            val valueArg = HashMap<String, Any>()
            valueArg.put("af_channel", loginType.name)
            AppsFlyerLib.getInstance().logEvent(ActivityUtils.findActivity(activity), "af_login", valueArg)
        }
        activity.persistence.setStringPreference("loginStatus", "success")
        val persistence: Persistence = activity.persistence
        persistence.setStringPreference("loginType", loginType.toString())
        (activity.app as ApplicationBase).userAccountModel.onLogin(connectedId, userId)
        // Read after onLogin, so the continuation attaches to whatever task the model holds once
        // the login is recorded; LoginFinishCallback then runs on the UI thread executor.
        val initialDataTask = (activity.app as ApplicationBase).userAccountModel.initialUserDataTask
        CropUtils.addContinuation(initialDataTask, Task.UI_THREAD_EXECUTOR, LoginFinishCallback(activity))
    }

}
