/*
 * Handles the end of loading billing products on the upgrade screen. A failure is recorded in
 * Crashlytics, a UpgradeUiRunnable with 0 is posted to the UI thread, and the activity finishes.
 * On success, the products are stored as subscription options, the notices and spinner are hidden,
 * the button text is set, and the subscription view is logged both to analytics and to the
 * registration funnel through the network client.
 */
package app.login.ui

import android.view.View
import bolts.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.networking.RegistrationFunnelEvents
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.activities.UpgradeActivity2021
import app.install.ActivityUtils

class UpgradeResultHandler(private val activity: UpgradeActivity2021) : (Task<*>) -> Unit {
    override fun invoke(t: Task<*>) {
        if (t.isFaulted) {
            FirebaseCrashlytics.getInstance().recordException(t.error)
            ActivityUtils.findActivity(activity)?.runOnUiThread(UpgradeUiRunnable(activity, 0))
            activity.finish()
        } else {
            val products = activity.billingManager.products
            // toList().toMap() builds a new map, so later changes to the billing manager's map do
            // not alter the stored options.
            activity.subscriptionOptions = products.toList().toMap()
            // The price code placeholder is filled with an empty string.
            activity.priceCodeText.text = activity.getString(R.string.price_code_notification, "")
            activity.noticeLineOne.visibility = View.GONE
            activity.noticeLineTwo.visibility = View.GONE
            val subscribeText = activity.getString(R.string.subscribe_now)
            activity.subscribeButton.text = subscribeText
            activity.loadingSpinner.visibility = View.GONE
            // Both events carry purchaseReason. The registration event also receives the upgrade
            // path, subject, topic and subtopic, with null as its last argument.
            val data = hashMapOf("reason" to activity.purchaseReason)
            (activity.application as ApplicationBase).analytics.logEvent("show_subscribe", data)
            (activity.application as ApplicationBase)
                .networkClient
                .logRegistrationEvent(
                    RegistrationFunnelEvents.ShowSubscription,
                    activity.upgradePath,
                    activity.purchaseReason,
                    activity.upgradeSubject,
                    activity.upgradeTopic,
                    activity.upgradeSubtopic,
                    null)
        }
    }
}
