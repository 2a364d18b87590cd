/*
 * Shows install-or-upgrade confirmation dialogs for two companion apps and opens their store
 * pages. Each show method logs a view event through the ApplicationBase network client and picks
 * message and button strings from isInstalled. It then posts a ConfirmDialogAction to the UI
 * thread, and that dialog's positive button runs an InstallClickAction, which calls back into
 * openPlayStore. resolveActivityIntent is a separate helper that builds an explicit intent when an
 * exported activity matches a category and action.
 */
package app.install

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.widget.Toast
import app.AppContextProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.symbolablibrary.R as AppResources
import com.dralaro.symbolablibrary.networking.LogActivityTypes
import com.dralaro.symbolablibrary.ui.ApplicationBase

class AppInstallPrompt(
    val application: AppContextProvider,
) {
    fun showPracticeInstallPrompt(activity: Activity, isInstalled: Boolean) {
        // The provider must be an ApplicationBase; otherwise this cast throws ClassCastException
        // before anything is logged.
        val application = application as ApplicationBase
        application.networkClient.logActivity(
            LogActivityTypes.Practice,
            "ShowInstallUpgradePractice"
        )

        // An installed app gets the upgrade text whatever the subscription state, a subscriber
        // without the app gets the associate text, and everyone else gets the install-now text.
        val text = if (isInstalled) {
            activity.getString(AppResources.string.message_upgrade_practice)
        } else if (application.userAccountModel.isSubscribed) {
            activity.getString(AppResources.string.message_associate_install_practice)
        } else {
            activity.getString(AppResources.string.message_install_practice_now)
        }

        val negId = AppResources.string.solution_with_practice
        // Only the positive label depends on isInstalled; for example, isInstalled=false gives an
        // install button.
        val posId =
            if (isInstalled) AppResources.string.upgrade else AppResources.string.install

        val action: Runnable = InstallClickAction(this, activity, 1)
        val dialogAction: Runnable = ConfirmDialogAction(activity, text, posId, negId, action)
        // Posting through runOnUiThread lets callers invoke this from a background thread, while
        // the logging above has already run on the caller's thread.
        activity.runOnUiThread(dialogAction)
    }

    fun showDralaroInstallPrompt(activity: Activity, isInstalled: Boolean) {
        (application as ApplicationBase).networkClient.logActivity(
            LogActivityTypes.Solutions,
            "ShowInstallUpgradeDralaro"
        )

        // Unlike the other prompt, subscription status does not change this message.
        val text = if (isInstalled) {
            activity.getString(AppResources.string.message_upgrade_dralaro)
        } else {
            activity.getString(AppResources.string.message_install_dralaro)
        }

        val negId = AppResources.string.view_solution_dralaro
        val posId =
            if (isInstalled) AppResources.string.upgrade else AppResources.string.install

        // 0 selects the Dralaro branch of InstallClickAction.
        val action: Runnable = InstallClickAction(this, activity, 0)
        activity.runOnUiThread(ConfirmDialogAction(activity, text, posId, negId, action))
    }

    companion object {
        /**
         * Builds an intent for the given package and activity if any activity matching
         * the category and action is exported
         */
        fun resolveActivityIntent(
            context: Context,
            packageName: String,
            activity: String,
            category: String?,
            action: String?
        ): Intent? {
            // The intent starts out implicit, with only category and action, so the query matches
            // activities from any installed package.
            val intent = Intent()
            intent.addCategory(category)
            intent.setAction(action)

            val packageManager: PackageManager = context.packageManager
            val activities: List<ResolveInfo>?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val flags = PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_ALL.toLong())
                activities = packageManager.queryIntentActivities(intent, flags)
            } else {
                activities = packageManager.queryIntentActivities(intent, 0)
            }

            // The first exported match makes the same intent explicit with packageName and
            // activity; an empty result or no exported match gives null.
            for (info in activities!!) {
                val activityInfo: ActivityInfo = info.activityInfo
                if (activityInfo.exported) {
                    intent.setClassName(packageName, activity)
                    return intent
                }
            }
            return null
        }

        fun openPlayStore(activity: Activity, packageName: String) {
            try {
                activity.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)
                    )
                )
            } catch (e: Exception) {
                // Any failure, such as no activity handling the market URI, is recorded as a
                // non-fatal exception and a long toast is shown instead of a crash.
                FirebaseCrashlytics.getInstance().recordException(e)
                Toast.makeText(activity, AppResources.string.play_store_not_installed, Toast.LENGTH_LONG)
                    .show()
            }
        }
    }
}
