package logging

import android.util.Log
import app.AppContextProvider
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Writes app log lines to both the device log and the Crashlytics log; also answers whether the
 * user has confirmed the policy notice.
 */
object CrashlyticsLogger {

    /**
     * tag may be null; the Crashlytics line then reads "null: message".
     */
    fun log(crashlytics: FirebaseCrashlytics, priority: Int, tag: String?, message: String) {
        Log.println(priority, tag, message)
        crashlytics.log("$tag: $message")
    }

    /**
     * The policy notice is settled: ConfirmFragment stored its approval, and the notice's
     * expiration (Remote Config, day-first) has passed, so the approval may be let go.
     */
    fun isConfirmed(provider: AppContextProvider): Boolean {
        // With no stored approval, the result is false whatever the expiration is.
        provider.persistence.getDatePreference("confirmPolicyDate") ?: return false
        val expiration = (provider as ApplicationBase).analyticsTracker.getString("user_notification_confirm_expiration")
        // An expiration that is not a dd/MM/yyyy date parses to null, so the result is false.
        val date = try { SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(expiration) } catch (e: ParseException) { null }
        // The parsed date is midnight of that day in the device's time zone; the result is true
        // only once that moment has passed.
        return date != null && date < Date()
    }
}
