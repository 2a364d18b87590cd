/*
 * Shows the signed-in user's subscription state on a settings page and keeps it current. onCreate
 * binds every view, attaches click handlers and subscribes an ActivityRefresher to
 * "UserInfoChangedNotification", and onDestroy removes that observer again. refreshContent and
 * updateSubscriptionViews rebuild the page from scratch each time: every view is hidden, then one
 * branch turns back on only the views it fills. The branch is chosen from the network state, the
 * account model and saved preferences. Billing, renewal and active-through dates come from date
 * preferences read through the lazily resolved persistence, and are shown in the medium date
 * style.
 */
package com.dralaro.symbolablibrary.ui.activities.settings

import app.accountsettings.ActivityRefresher
import app.accountsettings.ManageSubscriptionsClickListener
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.AppContextProvider
import androidx.core.content.ContextCompat
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.models.Persistence
import com.dralaro.symbolablibrary.models.UserAccountModel
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.activities.UpgradeActivity2021
import app.tasks.ClickDispatcher
import java.text.DateFormat

class ManageSubscriptionsActivity :
    BaseSettingsPageActivity(R.layout.activity_manage_subscriptions, "ManageSubscriptions") {
    private lateinit var subscriptionMessage: TextView
    private lateinit var subscriptionDescription: TextView
    private lateinit var manageSubscriptionButton: Button
    private lateinit var unsubscribePayPalButton: Button
    private lateinit var associatedLabel: TextView
    private lateinit var associatedUsers: TextView
    private lateinit var billingDateLabel: TextView
    private lateinit var throughDateLabel: TextView
    private lateinit var nextBillingDateLabel: TextView
    private lateinit var billingDate: TextView
    private lateinit var throughDate: TextView
    private lateinit var nextBillingDate: TextView
    /**
     * Held so onDestroy can unregister the same observer instance it registered; it stays null
     * when onCreate returned before registering one.
     */
    private var userInfoListener: ActivityRefresher? = null
    /**
     * Resolved on first access, after the activity is attached to its application; the cast throws
     * a ClassCastException if the application is not an AppContextProvider.
     */
    val persistence: Persistence by lazy { (application as AppContextProvider).persistence }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        subscriptionMessage = findViewById(R.id.subscription_message)
        subscriptionDescription = findViewById(R.id.subscription_description)
        manageSubscriptionButton = findViewById(R.id.manage_subscription)
        unsubscribePayPalButton = findViewById(R.id.unsubscribe_paypal)
        associatedLabel = findViewById(R.id.associated_users)
        associatedUsers = findViewById(R.id.associated_user_field)
        billingDateLabel = findViewById(R.id.billing_date_label)
        throughDateLabel = findViewById(R.id.active_through_label)
        nextBillingDateLabel = findViewById(R.id.next_billing_date_label)
        billingDate = findViewById(R.id.billing_date)
        throughDate = findViewById(R.id.active_through)
        nextBillingDate = findViewById(R.id.next_billing_date)

        // Views are bound before this check, so they are initialised even when the application is
        // not an AppContextProvider; in that case no click handler or observer is set, and
        // onDestroy finds userInfoListener null.
        val app = application as? AppContextProvider ?: return

        manageSubscriptionButton.setOnClickListener(ManageSubscriptionsClickListener(app, this, 0))
        unsubscribePayPalButton.setOnClickListener(ManageSubscriptionsClickListener(app, this, 1))
        associatedUsers.setOnClickListener(ClickDispatcher(4, this))
        // Registered for user-info changes so the page can follow account updates while it is
        // open; the stored reference is what onDestroy later removes.
        val listener = ActivityRefresher(this)
        (app as ApplicationBase).eventListener.addObserver("UserInfoChangedNotification", listener)
        userInfoListener = listener
    }

    override fun onDestroy() {
        val listener = userInfoListener
        // Removes the observer added in onCreate, before super.onDestroy runs; it is skipped when
        // none was registered.
        if (listener != null && application is AppContextProvider) {
            (application as ApplicationBase).eventListener?.removeObserver(listener)
        }
        super.onDestroy()
    }

    override fun refreshContent() {
        val app = application as? AppContextProvider ?: return
        (app as GraphingCalculatorApp).billingManager
        // Delegates to updateSubscriptionViews, which rebuilds the whole page.
        updateSubscriptionViews()
    }

    fun updateSubscriptionViews() {
        val app = application as? AppContextProvider ?: return
        // Every view starts hidden so that views shown by an earlier call, for a different account
        // state, do not linger; each branch below re-shows only what it fills.
        subscriptionMessage.visibility = View.GONE
        manageSubscriptionButton.visibility = View.GONE
        unsubscribePayPalButton.visibility = View.GONE
        subscriptionDescription.visibility = View.GONE
        associatedUsers.visibility = View.GONE
        associatedLabel.visibility = View.GONE
        billingDate.visibility = View.GONE
        billingDateLabel.visibility = View.GONE
        throughDate.visibility = View.GONE
        throughDateLabel.visibility = View.GONE
        nextBillingDate.visibility = View.GONE
        nextBillingDateLabel.visibility = View.GONE
        val appContext = app as ApplicationBase
        val userData = (appContext.userAccountModel as UserAccountModel).userData
        val userSubscription = userData?.subscription
        // Counts as paused only when the subscription is flagged paused and also has no next
        // billing date; a paused subscription that still has a next billing date is treated as not
        // paused.
        val subscriptionPaused = (userData != null) && (userSubscription != null) && userSubscription.paused && (userSubscription.nextBilling == null)
        // With no connected active network the page is not shown at all: the upgrade screen is
        // opened with source "ManageSubscription" and a "Menu" entry, and this activity finishes.
        if ((getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected != true) {
            val upgradeApp = application as AppContextProvider
            val list = listOf("Menu")
            UpgradeActivity2021.from(upgradeApp, "ManageSubscription", this, list)
            finish()
        } else {
            (app as GraphingCalculatorApp).billingManager
            // Default content for every online case; the plan title and the cannot-cancel notice
            // make up the whole page when either early return below is taken.
            subscriptionMessage.visibility = View.VISIBLE
            subscriptionMessage.text = getString(R.string.Plan)
            subscriptionDescription.visibility = View.VISIBLE
            subscriptionDescription.text = getString(R.string.cannot_cancel_subscription)
            val webSubscribed = persistence.isWebSubscribed
            val isSubscribed = (appContext.userAccountModel as UserAccountModel).isSubscribed
            val webSubscribedViaGooglePlay = persistence.getBooleanPreference("isWebSubscribedViaGooglePlay", false)
            // Stops here, leaving only the default content, whenever persistence reports
            // isConnected.
            if (persistence.isConnected) return
            // Also stops with the default content when there is no subscription of any kind, not
            // even a paused one.
            if (!isSubscribed && !webSubscribed && !subscriptionPaused) return
            // Subscriptions that are neither web nor web through Google Play are handled here; the
            // else branch covers both web kinds.
            if (!webSubscribed && !webSubscribedViaGooglePlay) {
                // A paused subscription shows only the paused notice, with no dates and no
                // buttons.
                if (subscriptionPaused) {
                    subscriptionDescription.visibility = View.VISIBLE
                    subscriptionDescription.text = getString(R.string.subscription_paused)
                    manageSubscriptionButton.visibility = View.GONE
                    return
                }
                // The pair supplies the description text (first) and the active-through text
                // (second).
                val subscriptionInfo = (appContext.userAccountModel as UserAccountModel).getSubscriptionInfo(this)
                subscriptionDescription.visibility = View.VISIBLE
                subscriptionDescription.text = subscriptionInfo.first
                throughDateLabel.visibility = View.VISIBLE
                throughDate.visibility = View.VISIBLE
                throughDate.text = subscriptionInfo.second
                val isSubscribedPayPal = (appContext.userAccountModel as UserAccountModel).isSubscribed
                val isPayPalSource = persistence.getStringPreference("webSubscriptionSource") == "PayPal"
                val hasNextBilling = persistence.getDatePreference("subscriptionNextBilling") != null
                // The PayPal unsubscribe button needs all three checks. For example, a subscribed
                // user whose "webSubscriptionSource" is exactly "PayPal" but who has no
                // "subscriptionNextBilling" date gets no button. Billing dates are shown either
                // way.
                if (isSubscribedPayPal && isPayPalSource && hasNextBilling) {
                    unsubscribePayPalButton.visibility = View.VISIBLE
                    updateBillingDates()
                    return
                }
                updateBillingDates()
            } else {
                // Web subscriptions show the manage button and the associated-account row instead
                // of a description, which is cleared below.
                manageSubscriptionButton.visibility = View.VISIBLE
                associatedUsers.visibility = View.VISIBLE
                associatedLabel.visibility = View.VISIBLE
                subscriptionDescription.visibility = View.VISIBLE
                val googlePlayOwnerEmail = persistence.getStringPreference("googlePlayOwnerEmail")
                var spannable: CharSequence? = googlePlayOwnerEmail
                // A missing owner email is treated the same as an empty one.
                if (spannable == null) {
                    spannable = ""
                }
                // Without an associated email the row becomes a multi-line prompt. Only the "
                // Associate now >" part is tinted blue: the span runs from text.length to the end,
                // so it includes the separating space. Flags 33 is
                // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
                if (spannable.length == 0) {
                    associatedUsers.setSingleLine(false)
                    associatedUsers.ellipsize = null
                    associatedUsers.movementMethod = null
                    val text = getString(R.string.subscription_not_associated)
                    spannable = getString(R.string.associate_now) + " >"
                    val spannableString = SpannableString(text + " " + spannable)
                    spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.dralaro_blue)), text.length, spannableString.length, 33)
                    spannable = spannableString
                } else {
                    // With an email the row is a single line that can marquee or scroll
                    // horizontally when the address is too long.
                    associatedUsers.setSingleLine(true)
                    associatedUsers.ellipsize = TextUtils.TruncateAt.MARQUEE
                    associatedUsers.movementMethod = ScrollingMovementMethod()
                }
                associatedUsers.text = spannable
                subscriptionDescription.text = ""
                updateBillingDates()
                throughDateLabel.visibility = View.VISIBLE
                throughDate.visibility = View.VISIBLE
                // When "subscriptionThrough" is missing, throughDate keeps whatever text it
                // already had, since it is not cleared here.
                val subscriptionThrough = persistence.getDatePreference("subscriptionThrough")
                if (subscriptionThrough != null) {
                    // Style 2 is DateFormat.MEDIUM, the same style updateBillingDates uses.
                    throughDate.text = DateFormat.getDateInstance(2).format(subscriptionThrough)
                }
            }
        }
    }

    /**
     * Shows both billing rows and fills them from the "subscriptionBilling" and
     * "subscriptionNextBilling" date preferences.
     */
    private fun updateBillingDates() {
        billingDateLabel.visibility = View.VISIBLE
        nextBillingDateLabel.visibility = View.VISIBLE
        billingDate.visibility = View.VISIBLE
        // Cleared first so a missing date shows a blank value under its label rather than text
        // left from an earlier call.
        billingDate.text = ""
        val billingDateValue = persistence.getDatePreference("subscriptionBilling")
        if (billingDateValue != null) {
            billingDate.text = DateFormat.getDateInstance(2).format(billingDateValue)
        }
        nextBillingDate.visibility = View.VISIBLE
        nextBillingDate.text = ""
        val nextBillingDateValue = persistence.getDatePreference("subscriptionNextBilling")
        if (nextBillingDateValue != null) {
            nextBillingDate.text = DateFormat.getDateInstance(2).format(nextBillingDateValue)
        }
    }

    companion object {
        private const val defaultFlag = 0
    }
}
