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

class UrlLauncher(
    val activity: Activity?,
    application: GraphingCalculatorApp,
    activitySpecificInformationPageActionListener: InformationPageActionHandler
) : FragmentCallback, z3.a_2 {
    val application: AppContextProvider = application
    val listener: InformationPageActionListener = activitySpecificInformationPageActionListener
    val persistence: Persistence = (k1.a_2.i().i as I3.a_2).d.b(null, null, Persistence::class) as Persistence

    /**
     * A URL with no matching app is recorded to Crashlytics and not shown to the user. With a null
     * activity nothing happens.
     */
    fun openUrl(url: String) {
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)

        try {
            activity?.startActivity(i)
        } catch (e: ActivityNotFoundException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    override fun k(): D3.a_2 = k1.a_2.i()
}
