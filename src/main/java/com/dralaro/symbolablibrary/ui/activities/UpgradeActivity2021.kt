/*
 * Shows the subscription upgrade screen. On creation it marks the upgrade prompt as seen, reads
 * the launch extras and points the subscribe and back buttons at UpgradeClickListener. It then
 * asks the application's billing manager for plan details and passes the result to
 * UpgradeResultHandler on the UI thread. The activity registers with the application's event
 * listener for recreate notifications in onCreate and unregisters in onDestroy, so these two steps
 * must stay paired. Leaving through the system back action logs a cancellation event when a reason
 * was supplied, and the companion's from starts the screen.
 */
package com.dralaro.symbolablibrary.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.addCallback
import androidx.core.text.HtmlCompat
import app.crop.CropUtils
import bolts.Task
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.billing.NullBillingManager
import com.dralaro.symbolablibrary.interfaces.IApplication
import com.dralaro.symbolablibrary.models.Persistence
import com.dralaro.symbolablibrary.networking.AndroidSubscriptionType
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.utils.LanguageSensitiveActivity
import databinding.UpgradeActivity2021Binding
import app.install.LanguageManager
import app.accountsettings.ActivityRefresher
import app.login.ui.ClickListener
import app.login.ui.UpgradeClickListener
import app.login.ui.UpgradeResultHandler

class UpgradeActivity2021 : LanguageSensitiveActivity() {

    val tag = "UpgradeActivity"
    private lateinit var application: IApplication
    var recreateListener: ActivityRefresher? = null
    var analyticsParams: Map<String, Any> = mapOf()

    /**
     * Created on first use, which is in onCreate after super.onCreate, so the activity is already
     * attached as a context.
     */
    val persistence: Persistence by lazy {
        Persistence(this)
    }

    lateinit var binding: UpgradeActivity2021Binding
    lateinit var billingManager: NullBillingManager
    lateinit var subscribeButton: Button
    /**
     * Empty when the launch carried no reason, and an empty value makes the back callback skip the
     * cancellation event.
     */
    lateinit var purchaseReason: String
    var upgradeSubject: String? = null
    var upgradeTopic: String? = null
    var upgradeSubtopic: String? = null
    /**
     * Stays empty when the intent has no UPGRADE_PATH array.
     */
    var upgradePath: List<String> = listOf()
    var includeFeatureList: Boolean = true
    // The plans on offer by product id, filled from the billing manager once they have loaded.
    var subscriptionOptions: Map<String, Any> = mapOf()
    // The product id of the plan the subscribe button buys.
    var selectedOption: String = ""
    val emptyText = ""
    lateinit var priceCodeText: TextView
    lateinit var loadingSpinner: FrameLayout
    lateinit var termsText: TextView
    lateinit var privacyText: TextView
    lateinit var noticeLineOne: TextView
    lateinit var noticeLineTwo: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        application = (getApplication() as IApplication)

        // Written on every creation, including each recreation of the activity, not only on the
        // first visit.
        persistence.setBooleanPreference("userHasSeenUpgradeOrFreeTrialPrompt", true)

        binding = UpgradeActivity2021Binding.inflate(layoutInflater)

        val view = binding.root

        setContentView(view)
        loadingSpinner = binding.loadingSpinner
        loadingSpinner.setOnClickListener(ClickListener(0))
        priceCodeText = binding.priceCodeNotification

        // This cast and the one in onCreate assume the running application is a
        // GraphingCalculatorApp that also implements IApplication. Any other application class
        // throws ClassCastException here.
        this.billingManager = (application as GraphingCalculatorApp).billingManager
        purchaseReason = intent.extras?.getString("UPGRADE_REASON") ?: emptyText
        upgradeSubject = intent.extras?.getString("UPGRADE_SUBJECT")
        upgradeTopic = intent.extras?.getString("UPGRADE_TOPIC")
        upgradeSubtopic = intent.extras?.getString("UPGRADE_SUBTOPIC")
        upgradePath = intent.extras?.getStringArray("UPGRADE_PATH")?.asList() ?: listOf()
        // Defaults to true both when the extra is absent and when the intent has no extras. from()
        // sets neither this nor the subject, topic or subtopic, so screens opened through it keep
        // true here and null in those three fields.
        includeFeatureList = intent.extras?.getBoolean(
                "UPGRADE_INCLUDE_FEATURE_LIST", true) ?: true

        subscribeButton = findViewById(R.id.subscribe) as Button
        subscribeButton.setOnClickListener(UpgradeClickListener(this, 0))

        termsText = binding.termsConditions
        privacyText = binding.privacyPolicy
        val newTermsText = binding.newTerms
        // Any selected language other than "en" shows the separate terms and privacy links, while
        // English shows the single combined signup text. The views not in use are set to GONE so
        // they take no layout space.
        if (LanguageManager.instance.getSelectedLanguage(this) != "en"){
            termsText.visibility = View.VISIBLE
            privacyText.visibility = View.VISIBLE
            newTermsText.visibility = View.GONE

            termsText.text = HtmlCompat.fromHtml(getString(R.string.terms_and_conditions), HtmlCompat.FROM_HTML_MODE_LEGACY)
            termsText.movementMethod = LinkMovementMethod.getInstance() //this is needed for link clicking
            privacyText.text = HtmlCompat.fromHtml(getString(R.string.privacy_policy), HtmlCompat.FROM_HTML_MODE_LEGACY)
            privacyText.movementMethod = LinkMovementMethod.getInstance() //this is needed for link clicking
        } else{
            termsText.visibility = View.GONE
            privacyText.visibility = View.GONE
            newTermsText.visibility = View.VISIBLE

            newTermsText.text = HtmlCompat.fromHtml(getString(R.string.tos_legal_signup), HtmlCompat.FROM_HTML_MODE_LEGACY)
            newTermsText.movementMethod = LinkMovementMethod.getInstance() // don't erase, this is needed for link clicking
        }

        // Registered with an application-wide listener that outlives this activity, so onDestroy
        // must remove it.
        recreateListener = ActivityRefresher(this)
        (application as ApplicationBase).eventListener.addObserver(
                "RecreateActivitiesNotification", recreateListener!!)

        noticeLineOne = binding.noticeLineOne
        noticeLineTwo = binding.noticeLineTwo

        // Plan details load asynchronously, and the continuation is scheduled on the UI thread
        // executor so the handler, which receives this activity, runs on the main thread.
        CropUtils.addContinuation(
                billingManager.getSubscriptionPlanDetails(this),
                Task.UI_THREAD_EXECUTOR,
                UpgradeResultHandler(this))

        findViewById<View>(R.id.btnBack).setOnClickListener(UpgradeClickListener(this, 1))

        // Replaces the default back handling. A launch with reason "algebra" logs
        // subscribe_cancelled and then finishes, while an empty reason only finishes. The
        // on-screen back button goes through UpgradeClickListener instead.
        onBackPressedDispatcher.addCallback(this) {
            if (purchaseReason.isNotEmpty()) {
                logSubscribeCancelled()
            }
            finish()
        }
    }

    /**
     * The observer is removed and the field cleared before super.onDestroy, so the application's
     * listener keeps no reference to the destroyed activity.
     */
    override fun onDestroy() {
        recreateListener?.let {
            (application as ApplicationBase).eventListener.removeObserver(it)
        }
        recreateListener = null

        super.onDestroy()
    }

    /**
     * Logs the stored reason together with the name of the subscription type saved under
     * "subscriptionType".
     * A stored value that names no AndroidSubscriptionType (or none stored) logs a null type.
     */
    fun logSubscribeCancelled() {
        // The type is read through the application's own Persistence, not this activity's lazy
        // instance.
        val subscriptionStatus = hashMapOf(
                "reason" to purchaseReason,
                "type" to AndroidSubscriptionType.values().firstOrNull { it.name ==
                        (application as GraphingCalculatorApp).persistence
                                .getStringPreference("subscriptionType") }?.name)
        val analyticsTracker = (application as ApplicationBase).analytics
        analyticsTracker.logEvent("subscribe_cancelled", subscriptionStatus)
    }

    companion object {
        /** Opens the upgrade screen for reason, reached through path (the screens the user came by). */
        fun from(app: IApplication, reason: String, activity: Activity, path: List<String>) {
            // Only the reason and path are put in the intent. The path list travels as a String
            // array, which onCreate turns back into a list.
            activity.startActivity(Intent(activity, UpgradeActivity2021::class.java)
                .putExtra("UPGRADE_REASON", reason)
                .putExtra("UPGRADE_PATH", path.toTypedArray()))
        }
    }
}
