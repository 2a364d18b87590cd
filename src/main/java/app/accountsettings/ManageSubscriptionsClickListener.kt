/*
 * Handles the manage-subscriptions buttons by mode: 0 logs the visit and opens a view intent, and
 * any other value logs the prompt and asks the user to confirm unsubscribing. Confirming runs
 * UnsubscribeAction, which logs the click and sends the unsubscribe request with its follow-up on
 * the UI thread.
 */
package app.accountsettings

import android.content.Intent
import android.net.Uri
import android.view.View
import app.AppContextProvider
import app.install.ActivityUtils
import com.dralaro.symbolablibrary.R as AppResources
import com.dralaro.symbolablibrary.networking.LogActivityTypes
import com.dralaro.symbolablibrary.ui.activities.settings.ManageSubscriptionsActivity
import java.text.DateFormat

class ManageSubscriptionsClickListener(private val app: AppContextProvider, private val activity: ManageSubscriptionsActivity, private val mode: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                with(activity) {
                    app.networkClient.logActivity(LogActivityTypes.Registration, "GooglePlayManageAccount")
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.EMPTY))
                }
            }

            else -> {
                with(activity) {
                    app.networkClient.logActivity(LogActivityTypes.Registration, "UnsubscribePrompt")
                    // A missing "subscriptionThrough" date becomes an empty string in the prompt.
                    // Otherwise it is formatted in the default locale's medium date style.
                    val endDate = activity.persistence.getDatePreference("subscriptionThrough")

                    // The keep option is passed as a resource id, while the yes option is resolved
                    // to text first.
                    ActivityUtils.showConfirmation(activity, String.format(resources.getString(AppResources.string.unsubscribe_prompt), endDate?.let {
                        DateFormat.getDateInstance(
                                DateFormat.MEDIUM
                        ).format(endDate)
                    } ?: ""), getString(AppResources.string.yes_unsubscribe), AppResources.string.keep_subscription, UnsubscribeAction(app, activity))
                }
            }
        }
    }
}
