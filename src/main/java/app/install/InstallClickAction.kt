/*
 * Handles a confirmed install or upgrade click. It logs a click event under the same log category
 * that the matching show method used, then opens the store listing for the package that belongs to
 * type. The logging happens before the store is opened, so the event is recorded even if
 * openPlayStore fails and falls back to its toast.
 */
package app.install

import android.app.Activity
import com.dralaro.symbolablibrary.networking.LogActivityTypes
import com.dralaro.symbolablibrary.ui.ApplicationBase

/**
 * type 0 targets the Dralaro app, and any other value targets Practice.
 */
class InstallClickAction(
    val appInstallPrompt: AppInstallPrompt,
    val activity: Activity,
    val type: Int
) : Runnable {
    override fun run() {
        // Each branch's event name pairs with the show event logged by the prompt that created
        // this action.
        when (type) {
            0 -> {
                (appInstallPrompt.application as ApplicationBase).networkClient.logActivity(
                    LogActivityTypes.Solutions,
                    "ClickInstallUpgradeDralaro",
                )

                AppInstallPrompt.openPlayStore(activity, "com.devsense.dralaro")
            }

            else -> {
                (appInstallPrompt.application as ApplicationBase).networkClient.logActivity(
                    LogActivityTypes.Practice,
                    "ClickInstallUpgradePractice",
                )

                AppInstallPrompt.openPlayStore(activity, "com.dralaro.practice")
            }
        }
    }
}
