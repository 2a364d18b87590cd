/*
 * Shows a subscription upgrade screen: it reads the reason and context for the upgrade from the
 * launching intent, builds a feature list and styled buttons, and waits for the billing manager's
 * purchase flow before building one option per product and hiding the loading spinner. A click on
 * the subscribe button looks up the option for `selectedProductId`, logs analytics and funnel
 * events with the stored context, and hands the product id to `billingManager.launchPurchase`
 * along with a `PurchaseCallback`. A listener registered in `onCreate` recreates the screen on a
 * recreate notification and is removed again in `onDestroy`. If loading the products fails, the
 * error is recorded and the activity finishes.
 */
package com.dralaro.symbolablibrary.ui.activities

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.StateSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import bolts.Task

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.billing.BillingManager
import com.dralaro.symbolablibrary.billing.IBillingManager
import com.dralaro.symbolablibrary.interfaces.IApplication
import com.dralaro.symbolablibrary.networking.RegistrationFunnelEvents
import com.dralaro.symbolablibrary.utils.LanguageSensitiveActivity

import java.lang.ref.WeakReference

import q.b.p.f

import shared.app.common.notifications.NotificationObserver

class UpgradeActivity : LanguageSensitiveActivity() {

    /** Set during `onCreate` */
    private lateinit var noticeLineTwo: TextView

    /**
     * Maps each product id to its option; it stays empty until the product details load, so until
     * then the subscribe click returns early.
     */
    private var subscriptionOptions = mapOf<String, SubscriptionOption>()
    /**
     * Key into both `subscriptionOptions` and `billingManager.productDetails`; a key that neither
     * map holds makes the click a no-op and hides the notice lines.
     */
    private var selectedProductId = ""
    private lateinit var featuresBox: ViewGroup
    private lateinit var selectionBox: ViewGroup
    private lateinit var loadingSpinner: View
    private lateinit var appUniqueLogo: ImageView
    private lateinit var termsText: TextView
    private lateinit var privacyText: TextView
    private lateinit var priceCodeNotification: TextView
    /**
     * Taken from the launching intent in `onCreate` and passed unchanged to every analytics event,
     * funnel event and purchase launch below; a missing reason becomes an empty string and a
     * missing path an empty list.
     */
    private lateinit var purchaseReason: String
    private var purchaseSubject: String? = null
    private var purchaseTopic: String? = null
    private var purchaseSubtopic: String? = null
    private lateinit var purchasePath: List<String>
    /**
     * Set to "FreeTrialAvailable" only when the billing manager reports a pending purchase, and
     * sent with the ShowSubscription funnel event.
     */
    private var subscriptionOffer: String? = null

    private lateinit var subscribeButton: Button
    private lateinit var application: IApplication
    /**
     * Kept so that `onDestroy` can unregister the same observer that `onCreate` added to
     * telemetry.
     */
    private var registrationListener: NotificationObserver<*>? = null
    private lateinit var billingManager: IBillingManager
    private lateinit var noticeLineOne: TextView
    private val activityTag = "UpgradeActivity"

    /**
     * Purchase result handler for one product id; the activity is held only through a
     * `WeakReference`, so a callback still held by the billing manager does not keep the activity
     * reachable on its own.
     */
    private class PurchaseCallback(
        upgradeActivity: UpgradeActivity,
        application: IApplication,
        private val productId: String
    ) : IBillingManager.PurchaseCallback {

        private var application: IApplication? = application

        private val upgradeActivity = WeakReference(upgradeActivity)

    }

    /**
     * Pairs a product id with its billing duration; both fields are lateinit and are set together
     * when the product details are mapped.
     */
    private class SubscriptionOption {
        lateinit var productId: String
        lateinit var duration: IBillingManager.SubscriptionDuration
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        application = (getApplication() as IApplication)

        setContentView(R.layout.activity_upgrade)

        featuresBox = findViewById(R.id.feature_list_box)
        selectionBox = findViewById(R.id.selection_box)
        loadingSpinner = findViewById(R.id.loading_spinner)
        appUniqueLogo = findViewById(R.id.app_unique_logo)
        appUniqueLogo.setImageResource(application.upgradeScreenLogoResource())
        // Giving the spinner a click listener makes it clickable, so while it is visible it
        // consumes taps instead of letting them reach the buttons beneath it.
        loadingSpinner.setOnClickListener(NoOpClickListener)
        priceCodeNotification = findViewById(R.id.price_code_notification)
        billingManager = application.billingManager

        purchaseReason = intent.extras?.getString("UPGRADE_REASON") ?: ""
        purchaseSubject = intent.extras?.getString("UPGRADE_SUBJECT")
        purchaseTopic = intent.extras?.getString("UPGRADE_TOPIC")
        purchaseSubtopic = intent.extras?.getString("UPGRADE_SUBTOPIC")
        purchasePath =
            intent.extras?.getStringArray("UPGRADE_PATH")?.toList()
                ?: listOf()

        subscribeButton = findViewById(R.id.subscription_button)
        subscribeButton.setOnClickListener {
            // Returns without logging or launching anything when no option exists for the selected
            // id.
            val option = subscriptionOptions[selectedProductId] ?: return@setOnClickListener
            application.errorHandler.logEvent(
                "subscribe_clicked",
                hashMapOf(
                    "reason" to purchaseReason,
                    "type" to option.duration.name
                )
            )
            // The spinner goes up before the purchase is launched, so it covers the screen for the
            // whole purchase flow.
            loadingSpinner.visibility = View.VISIBLE
            val info = billingManager.productDetails[option.productId]
            application.networkClient.logRegistrationEvent(
                RegistrationFunnelEvents.SubscribeClickedYearly,
                purchasePath, purchaseReason, purchaseSubject, purchaseTopic, purchaseSubtopic
            )
            // A new callback is built for each click and bound to that click's product id.
            val callback = PurchaseCallback(
                this,
                application,
                option.productId
            )

            billingManager.launchPurchase(
                option.productId,
                this,
                purchaseReason,
                callback,
                purchasePath,
                purchaseSubject,
                purchaseTopic,
                purchaseSubtopic
            )
        }

        // Configure subscribe button background state-based coloring
        val normalColor = ContextCompat.getColor(this, R.color.dralaro_bg_red)
        val pressedColor = ContextCompat.getColor(this, R.color.white)

        val darkerHsv = floatArrayOf(0f, 0f, 0f)
        Color.colorToHSV(normalColor, darkerHsv)
        // Scales the HSV value by 0.8, keeping hue and saturation; a value of 1.0 becomes 0.8, a
        // value of 0.5 becomes 0.4.
        darkerHsv[2] *= 0.8f
        val darkerColor = Color.HSVToColor(darkerHsv)

        val density = resources.displayMetrics.density
        // Converts 3 dp to pixels, e.g. 6 px at density 2.0.
        val cornerRadius = density * 3
        val normalStateDrawable = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(
                darkerColor,
                darkerColor
            )
        )
        normalStateDrawable.shape = GradientDrawable.RECTANGLE
        normalStateDrawable.cornerRadius = cornerRadius
        val pressedStateDrawable = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(
                normalColor,
                normalColor
            )
        )
        pressedStateDrawable.shape = GradientDrawable.RECTANGLE
        pressedStateDrawable.cornerRadius = cornerRadius

        // A `StateListDrawable` uses the first state that matches, so the wildcard entry has to be
        // added after the pressed entry or it would always win. While pressed, the button shows
        // the darkened color; in every other state it shows the unmodified color.
        val backgroundStateListDrawable = StateListDrawable()
        backgroundStateListDrawable.addState(
            intArrayOf(android.R.attr.state_pressed),
            normalStateDrawable
        )
        backgroundStateListDrawable.addState(
            StateSet.WILD_CARD,
            pressedStateDrawable
        )

        subscribeButton.background = backgroundStateListDrawable
        subscribeButton.setTextColor(pressedColor)

        // Configure product features in list
        for (featureStringId in application.savedSolutionIds) {
            val view =
                layoutInflater.inflate(
                    R.layout.feature_text_view,
                    featuresBox,
                    false
                ) as TextView
            // The check mark is sized to the text size in pixels, so its width and height match
            // the text height.
            val textSize = resources.getDimension(R.dimen.normal_text_size)
            //configure the text view with the required image and description
            val drawable = ContextCompat.getDrawable(this, R.drawable.green_check)
            if (drawable != null) {
                drawable.setBounds(0, 0, textSize.toInt(), textSize.toInt())
                view.setCompoundDrawables(drawable, null, null, null)
            }
            // Each entry of `savedSolutionIds` is treated as a string resource id.
            view.text = getText(featureStringId)
            // add to the view the list here
            featuresBox.addView(view)
        }

        // Configure terms and conditions linkage
        termsText = findViewById(R.id.terms_conditions)
        // Parses the resource as HTML, and `LinkMovementMethod` makes the links inside it respond
        // to taps.
        termsText.text =
            HtmlCompat.fromHtml(getString(R.string.terms_and_conditions), 0)
        termsText.movementMethod = LinkMovementMethod.getInstance()
        termsText.setLinkTextColor(ContextCompat.getColor(this, R.color.teal))

        privacyText = findViewById(R.id.privacy_policy)
        privacyText.text =
            HtmlCompat.fromHtml(getString(R.string.privacy_policy), 0)
        privacyText.movementMethod = LinkMovementMethod.getInstance()
        privacyText.setLinkTextColor(ContextCompat.getColor(this, R.color.teal))

        // Be notified when activities need to be recreated
        val registrationListener = object : NotificationObserver<Any>(activityTag) {
            override fun onNotification(parameter: Any) {
                // The recreate is posted through `runOnUiThread` on whatever `f.F0` returns; when
                // that is null, the notification is ignored.
                f.F0(this@UpgradeActivity)?.runOnUiThread { recreate() }
            }
        }
        application.telemetry.addListener(
            "RecreateActivitiesNotification",
            registrationListener
        )
        this.registrationListener = registrationListener

        noticeLineOne = findViewById(R.id.notice_line_one)
        noticeLineTwo = findViewById(R.id.notice_line_two)

        // Load subscription asset details and configure product toggle options
        f.B1(billingManager.purchaseFlow, Task.UI_THREAD_EXECUTOR) {
                // Builds the options from every entry in `productDetails`; each option gets the
                // map key as its id, the product's own id as `productId`, and a Monthly duration.
                subscriptionOptions =
                    billingManager.productDetails.map { (productId, productInfo) ->
                        val subButtonView = layoutInflater.inflate(
                            R.layout.subscribe_select_button, featuresBox, false
                        ) as ViewGroup
                        val durationTextView =
                            subButtonView.findViewById<TextView>(R.id.top_text)
                        val priceTextView =
                            subButtonView.findViewById<TextView>(R.id.bottom_text)
                        val selectButton =
                            subButtonView.findViewById<Button>(R.id.button_select)

                        val normalStroke = ContextCompat.getColor(this, R.color.blank_page_gray)
                        val selectedStroke = ContextCompat.getColor(this, R.color.dralaro_bg_red)
                        val normalBackground = ContextCompat.getColor(this, R.color.dralaro_bg_red_light)
                        val selectedBackground = ContextCompat.getColor(this, R.color.dralaro_bg_red)

                        val density = resources.displayMetrics.density
                        val cornerRadius = density * 3
                        // Truncated to whole pixels: at density 1.5 the stroke is 1 px, at 3.0 it
                        // is 3 px.
                        val strokeSize = (density * 1).toInt()
                        val normalStateDrawable = GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(
                                normalStroke,
                                normalStroke
                            )
                        )
                        normalStateDrawable.shape = GradientDrawable.RECTANGLE
                        normalStateDrawable.setStroke(strokeSize, selectedStroke)
                        normalStateDrawable.cornerRadius = cornerRadius
                        val pressedStateDrawable = GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(
                                normalBackground,
                                normalBackground
                            )
                        )
                        pressedStateDrawable.shape = GradientDrawable.RECTANGLE
                        pressedStateDrawable.setStroke(strokeSize, selectedBackground)
                        pressedStateDrawable.cornerRadius = cornerRadius

                        val backgroundStateListDrawable = StateListDrawable()
                        // The selected entry comes first so the wildcard entry only applies when
                        // the button is not selected.
                        backgroundStateListDrawable.addState(
                            intArrayOf(android.R.attr.state_selected),
                            pressedStateDrawable
                        )
                        backgroundStateListDrawable.addState(
                            StateSet.WILD_CARD,
                            normalStateDrawable
                        )

                        selectButton.background = backgroundStateListDrawable
                        selectButton.setTextColor(ContextCompat.getColor(this, R.color.black))

                        durationTextView.text = "N/A"

                        // Falls back to "N/A" when the product has no display price.
                        priceTextView.text = productInfo.displayPrice?:"N/A"

                        Pair(
                            productId,
                            SubscriptionOption().also {
                                it.productId = productInfo.productDetails.productId
                                it.duration = IBillingManager.SubscriptionDuration.Monthly
                            }
                         )
                    }.toMap()

                priceCodeNotification.text =
                    getString(R.string.price_code_notification, billingManager.sku)

                // Runs after the options are built, on the product details as they stand once the
                // purchase flow finishes.
                hideNoticeLines()
                loadingSpinner.visibility = View.GONE
                // Recomputed each time this block runs, so it reflects the billing manager's
                // pending state at load time.
                subscriptionOffer = if (billingManager.isPurchasePending) "FreeTrialAvailable" else null

                application.errorHandler.logEvent(
                    "show_subscribe",
                    hashMapOf("reason" to purchaseReason)
                )
                application.networkClient.logRegistrationEvent(
                    RegistrationFunnelEvents.ShowSubscription,
                    purchasePath, purchaseReason,
                    purchaseSubject, purchaseTopic, purchaseSubtopic, subscriptionOffer
                )
            }.continueWith({
                // This continuation runs on the background executor, so the failure is recorded
                // there and `finish` is posted through `runOnUiThread`; a successful load does
                // nothing here.
                if (it.isFaulted) {
                    FirebaseCrashlytics.getInstance().recordException(it.error)
                    f.F0(this)?.runOnUiThread {
                        // Exit, unable to load
                        finish()
                    }
                }
            }, Task.BACKGROUND_EXECUTOR, null)
    }

    /**
     * Shows or hides the promotional notice lines for the selected product; both lines are hidden
     * when that product has no details.
     */
    private fun hideNoticeLines() {
        val productInfo = billingManager.productDetails[selectedProductId]
        if(productInfo != null) {
            // Check if there are any promotional offers for the product.
            for (offer in productInfo.productDetails.subscriptionOfferDetails.orEmpty()) {
                if (offer.pricingPhases.pricingPhaseList.size > 1) {
                    // get introductory price details
                    val introductoryPrice = offer.pricingPhases.pricingPhaseList[0]
                    val formattedIntroPrice = introductoryPrice.formattedPrice
                    val introductoryPeriod = introductoryPrice.billingPeriod
                    val freeTrialTime =
                        BillingManager.calculateFreeTrial(introductoryPeriod)
                    //display promotional offers here
                    noticeLineOne.text =
                        getString(
                            R.string.paid_plan_notice_line_one,
                            formattedIntroPrice,
                            freeTrialTime
                        )
                    noticeLineTwo.text =
                        getString(R.string.paid_plan_notice_line_two)
                    noticeLineOne.visibility = View.VISIBLE
                    noticeLineTwo.visibility = View.VISIBLE
                    break
                }
                else {
                    noticeLineOne.visibility = View.GONE
                    noticeLineTwo.visibility = View.GONE
                }
            }
        }
        else{
            noticeLineOne.visibility = View.GONE
            noticeLineTwo.visibility = View.GONE
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Logs after `super.onBackPressed()`, using the application's current subscription type
        // rather than the option selected on this screen.
        application.errorHandler.logEvent(
            "subscribe_cancelled", hashMapOf(
                "reason" to purchaseReason,
                "type" to application.subscriptionType.name
            )
        )
    }

    override fun onDestroy() {
        // Unregisters the observer before `super.onDestroy()` and clears the field, so telemetry
        // no longer holds this activity and a later notification cannot recreate it.
        registrationListener?.let {
            application.telemetry.removeListener(it)
        }
        registrationListener = null

        super.onDestroy()
    }

    /**
     * A single shared instance is enough because it does nothing when clicked; it is only used to
     * make the spinner clickable.
     */
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }

    companion object

}
