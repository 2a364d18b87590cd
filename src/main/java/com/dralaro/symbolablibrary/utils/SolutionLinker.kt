/*
 * Links out to companion apps: it checks whether an intent resolves to an exported activity, and
 * it shows install or upgrade dialogs that open a store listing. Each prompt logs once when shown
 * and again when its button is tapped. It picks its title and message from showUpgrade, and for
 * practice also from login state, then shows the dialog on the UI thread. The store launch is
 * wrapped in a try block, so a launch failure records the exception in Crashlytics and shows a
 * toast instead of propagating.
 */
package com.dralaro.symbolablibrary.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.widget.Toast

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.interfaces.IApplication
import com.dralaro.symbolablibrary.networking.LogActivityTypes

class SolutionLinker(val app: IApplication) {
    companion object

    private fun openMarketListing(context: Context, packageId: String) {
        try {
            context.startActivity(Intent("android.intent.action.VIEW", Uri.parse("market://details?id=$packageId")))
        } catch (ex: Exception) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            Toast.makeText(context, R.string.play_store_not_installed, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Queries activities by action and category only, with uriScheme used as the category. If at
     * least one match is exported, it returns the same intent aimed at packageId/activityName;
     * otherwise it returns null. The class name is set after the query, so it plays no part in the
     * check.
     */
    fun resolveIntent(context: Context, packageId: String, activityName: String, uriScheme: String, actionName: String): Intent? {
        val intent = Intent();
        intent.addCategory(uriScheme)
        intent.action = actionName
        val qim = context.packageManager
        var lri: List<ResolveInfo> = qim.queryIntentActivities(intent, 0)
        lri.size

        if (lri.isNotEmpty()) {
            // Keep only the exported activities.
            lri = lri.filter { r -> r.activityInfo.exported }

            // If any exported activity remains, hand back the intent.
            if (lri.isNotEmpty()) {
                intent.setClassName(packageId, activityName)
                return intent;
            }
        }
        return null
    }

    fun promptInstallDralaro(activity: Activity, showUpgrade: Boolean) {
        // Log that the prompt is shown
        app.networkClient.log(LogActivityTypes.Solutions, "ShowInstallUpgradeDralaro")
        val message: String
        if (showUpgrade)
            message = activity.getString(R.string.message_upgrade_dralaro)
        else
            message = activity.getString(R.string.message_install_dralaro)
        val viewAction = R.string.view_solution_dralaro
        val title = if (showUpgrade) R.string.upgrade else R.string.install
        // Deferred until the positive button is tapped, so the click log and store launch happen
        // only on tap.
        val onViewAction = Runnable {
            app.networkClient.log(LogActivityTypes.Solutions, "ClickInstallUpgradeDralaro")
            openMarketListing(activity, "com.devsense.dralaro")
        }
        // runOnUiThread lets callers on any thread show the dialog; it runs at once if already on
        // the UI thread.
        activity.runOnUiThread {
            // Ask to install or upgrade; the positive button runs the view action.
            AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(viewAction) { _, _ -> onViewAction.run() }
                .show()
        }
    }

    /**
     * Same flow as promptInstallDralaro, but logged under Practice and opening a different
     * listing. Without an upgrade, the message depends on whether the user is logged in.
     */
    fun promptInstallPractice(activity: Activity, showUpgrade: Boolean) {
        // Log that the prompt is shown
        app.networkClient.log(LogActivityTypes.Practice, "ShowInstallUpgradePractice")
        val message: String
        if (showUpgrade)
            message = activity.getString(R.string.message_upgrade_practice)
        else {
            if (app.userAccountModel.isLoggedIn)
                message = activity.getString(R.string.message_associate_install_practice)
            else
                message = activity.getString(R.string.message_install_practice_now)
        }
        val viewAction = R.string.solution_with_practice
        val title = if (showUpgrade) R.string.upgrade else R.string.install
        val onViewAction = Runnable {
            app.networkClient.log(LogActivityTypes.Practice, "ClickInstallUpgradePractice")
            openMarketListing(activity, "com.dralaro.practice")
        }
        activity.runOnUiThread {
            // Ask to install or upgrade; the positive button runs the view action.
            AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(viewAction) { _, _ -> onViewAction.run() }
                .show()
        }
    }
}
