package logging

import android.util.Log
import app.AppContextProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Writes app log lines to both the device log and the Crashlytics log; also answers whether the
 * user has confirmed the policy notice.
 */
object CrashlyticsLogger {

    fun log(crashlytics: FirebaseCrashlytics, priority: Int, tag: String?, message: String) {
        Log.println(priority, tag, message)
        crashlytics.log("$tag: $message")
    }

    /** The user has confirmed the policy notice: ConfirmFragment stored when. */
    fun isConfirmed(provider: AppContextProvider): Boolean =
        provider.persistence.getDatePreference("confirmPolicyDate") != null
}
