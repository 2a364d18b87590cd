/*
 * Opens a URL in whatever app handles ACTION_VIEW, started from the held activity. It also keeps
 * the application, an InformationPageActionHandler and a Persistence that is looked up from Koin's
 * global context when the launcher is constructed, so Koin must be started before any UrlLauncher
 * is created.
 */
package app.listing

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import app.AppContextProvider
import app.tasks.InformationPageActionHandler
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.symbolablibrary.models.Persistence
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext

class UrlLauncher(
    val activity: Activity?,
    application: GraphingCalculatorApp,
    activitySpecificInformationPageActionListener: InformationPageActionHandler
) : KoinComponent {
    val application: AppContextProvider = application
    val listener: InformationPageActionHandler = activitySpecificInformationPageActionListener
    /**
     * This lookup runs at construction, and GlobalContext.get() throws if Koin has not been
     * started.
     */
    val persistence: Persistence = GlobalContext.get().get<Persistence>()

    fun openUrl(url: String) {
        val i = Intent(Intent.ACTION_VIEW)
        // Uri.parse does no validation, so a malformed string still yields an intent.
        i.data = Uri.parse(url)

        try {
            // With a null activity nothing is started and no error is raised.
            activity?.startActivity(i)
        } catch (e: ActivityNotFoundException) {
            // When no app can handle the intent, the exception is only recorded in Crashlytics and
            // openUrl returns normally.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
