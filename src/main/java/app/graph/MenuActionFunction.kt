/*
 * Runs the action for one settings-menu entry when invoked as a no-argument function, with the
 * constructor index fixing the entry. Most branches cast holder.listener to UrlLauncher and
 * resolve an activity from it, and they do nothing when no activity is found. The account entries
 * check whether the user is logged in and send signed-out users to LoginActivity2021, passing an
 * entry name and a "Menu" origin. Other entries open user settings, the store listing, web pages,
 * the licenses screen or feedback, several of them logging an activity event first. Any index that
 * is not matched logs the user out.
 */
package app.graph

import android.content.Intent
import android.net.Uri
import android.util.Log
import app.install.ActivityUtils
import app.listing.AddEmailLauncher
import app.listing.InformationListAdapter
import app.listing.UrlLauncher
import app.tasks.TaskRunner
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.models.Persistence
import com.dralaro.symbolablibrary.models.UserAccountModel
import com.dralaro.symbolablibrary.networking.LogActivityTypes
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.activities.LoginActivity2021
import com.dralaro.symbolablibrary.ui.activities.settings.AccountManagementActivity
import com.dralaro.symbolablibrary.ui.activities.settings.ChangePasswordActivity
import com.dralaro.symbolablibrary.ui.activities.settings.UserSettingsActivity
import com.dralaro.symbolablibrary.utils.ShareUtils
import org.koin.core.context.GlobalContext

/**
 * Every branch except 7 casts holder.listener to UrlLauncher, so a listener of any other type
 * makes the cast throw; branch 7 uses holder.application and holder.activity directly. The order
 * of branches in the when does not matter, because each one matches a distinct literal.
 */
class MenuActionFunction(
        private val holder: InformationListAdapter,
        private val index: kotlin.Int): () -> Unit
{
    override fun invoke() {
        when (index) {
            0 -> {
                val listener = holder.listener as UrlLauncher
                // Nothing happens when the listener holds no activity or findActivity yields
                // null.
                ActivityUtils.findActivity(listener.activity)?.also { activity ->
                    val application = listener.application as ApplicationBase
                    // A signed-out user skips the email check and goes straight to login with the
                    // "ChangePassword" entry name.
                    if ((application.userAccountModel as UserAccountModel).isLoggedIn) {
                        val persistence = listener.persistence
                        val email = persistence.getStringPreference("userEmail")
                        val hasPassword =
                            persistence.getBooleanPreference("userHasPassword", false)
                        // Opening the change-password screen needs both a non-blank stored email
                        // and the userHasPassword flag, which defaults to false. For example, an
                        // email with no stored flag still leads to the prompt.
                        if (email.isNullOrBlank() || !hasPassword) {
                            //no email/password
                            application.networkClient.logActivity(
                                LogActivityTypes.General,
                                "PromptNoEmail",
                            )
                            val title = activity.getString(R.string.no_email_or_password)
                            val description = activity.getString(R.string.associate_email)
                            // The confirmation has a single OK button, and confirming runs
                            // AddEmailLauncher for this activity.
                            ActivityUtils.showConfirmation(activity, description, activity.getString(android.R.string.ok), onConfirm = AddEmailLauncher(activity), title = title)
                        } else {
                            val intent = Intent(activity, ChangePasswordActivity::class.java)
                            activity.startActivity(intent)
                        }
                    } else {
                        LoginActivity2021.start("ChangePassword", activity, false, false, listOf("Menu"))
                    }
                }
            }
            1 -> {
                val listener = holder.listener as UrlLauncher
                ActivityUtils.findActivity(listener.activity)?.also { activity ->
                    val application = listener.application as ApplicationBase
                    // This uses the same login gate as branch 0, but without the email and
                    // password check.
                    if ((application.userAccountModel as UserAccountModel).isLoggedIn) {
                        val intent = Intent(activity, AccountManagementActivity::class.java)
                        activity.startActivity(intent)
                    } else {
                        LoginActivity2021.start("ManageAccount", activity, false, false, listOf("Menu"))
                    }
                }
            }
            2 -> {
                val listener = holder.listener as UrlLauncher
                ActivityUtils.findActivity(listener.activity)?.also { activity ->
                    val userSettingsIntent = Intent(activity, UserSettingsActivity::class.java)
                    activity.startActivity(userSettingsIntent)
                }
            }
            3 -> {
                val listener = holder.listener as UrlLauncher
                (listener.application as ApplicationBase).let {
                    it.networkClient.logActivity(LogActivityTypes.General, "Rate")
                }
                ActivityUtils.findActivity(listener.activity)?.also { activity ->
                    GlobalContext.get().get<Persistence>().setBooleanPreference("ratePromptedThisVersion", true)
                    val uri = Uri.parse("market://details?id=" + activity.packageName)
                    val marketIntent = Intent(Intent.ACTION_VIEW, uri)
                    // The intent is pinned to the store app only when that package has a launch
                    // intent; otherwise any handler of the market scheme may take it.
                    if (activity.packageManager.getLaunchIntentForPackage("com.android.vending") != null) {
                        marketIntent.setPackage("com.android.vending")
                    }
                    // When resolveActivity returns null, the start is skipped and no
                    // ActivityNotFoundException is thrown; the log line below runs either way.
                    val intents = marketIntent.resolveActivity(activity.packageManager)
                    if (intents != null) {
                        activity.startActivity(marketIntent)
                    }
                    Log.e("RATE", "market://details?id=" + activity.packageName)
                }
            }
            5 -> {
                val listener = holder.listener as UrlLauncher
                // These links open through the listener's openUrl and log no activity event.
                listener.openUrl("https://www.calc-site.example/privacy-policy")
            }
            6 -> {
                val listener = holder.listener as UrlLauncher
                listener.openUrl("https://www.calc-site.example/public/terms.pdf")
            }
            7 -> {
                (holder.application as ApplicationBase).let {
                    it.networkClient.logActivity(LogActivityTypes.General, "Licenses")
                }
                // The licenses screen starts from holder.activity directly, without going through
                // findActivity.
                val intent = Intent(holder.activity, OssLicensesMenuActivity::class.java)
                holder.activity!!.startActivity(intent)
            }
            4 -> {
                val listener = holder.listener as UrlLauncher
                (listener.application as ApplicationBase).let {
                    it.networkClient.logActivity(LogActivityTypes.General, "Feedback")
                }
                val splashAction = listener.listener
                val application = GraphingCalculatorApp.instance
                // Feedback takes its activity from the nested listener and its application from
                // the GraphingCalculatorApp singleton, and passes null for the other two
                // arguments.
                ShareUtils.shareFeedback(splashAction.activity, null, application, null)
            }
            else -> {
                // Every unmatched index, including negatives and values above 7, logs out and posts
                // TaskRunner(0) on the UI thread to refresh the page.
                val splashAction = (holder.listener as UrlLauncher).listener
                // logout runs on the calling thread; only the TaskRunner is posted to the UI
                // thread.
                splashAction.logout()
                val runnable = TaskRunner(0, splashAction)
                splashAction.activity.runOnUiThread(runnable)
            }
        }
    }
}
