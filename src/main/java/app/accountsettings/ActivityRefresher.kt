/*
 * Refreshes one of six screens when run, holding it only through a weak reference so that a
 * pending refresh does not keep a closed activity or fragment alive. Each constructor fixes both
 * the tag passed to TaggedAction and a task type number. run switches on that number to cast the
 * reference back to the matching type. Most branches find the hosting activity and post the work
 * to its UI thread, but the notebook branch acts directly on the calling thread.
 */
package app.accountsettings

import app.TaggedAction
import app.install.ActivityUtils
import app.keypad.listeners.DeferredUiTask
import app.tasks.TaskRunner
import com.dralaro.graphingcalculator.fragments.InformationPageFragment
import com.dralaro.symbolablibrary.ui.activities.settings.AccountDetailsActivity
import com.dralaro.symbolablibrary.ui.activities.settings.ManageSubscriptionsActivity
import com.dralaro.symbolablibrary.ui.fragments.AdvancedNotebookFragment
import com.dralaro.symbolablibrary.ui.fragments.AvatarViewFragment
import com.dralaro.symbolablibrary.utils.LanguageSensitiveActivity
import java.lang.ref.WeakReference

/**
 * A tagged action which refreshes the given activity or fragment, if it is still around
 */

class ActivityRefresher : TaggedAction {
    /**
     * This is read through get() on each run. Once the screen has been collected, get() returns
     * null and the matching branch does nothing.
     */
    val activityRef: WeakReference<Any>
    /**
     * Each constructor sets this together with activityRef, so the cast in run always matches the
     * stored object. The values are 0 for account details, 1 for subscriptions, 2 for the
     * notebook, 3 for the avatar view, 4 for a language-sensitive activity and 5 for the
     * information page.
     */
    private val taskType: Int

    // AdvancedNotebook constructor
    constructor(fragment: AdvancedNotebookFragment) : super("AdvancedNotebook") {
        activityRef = WeakReference(fragment)
        taskType = 2
    }

    // AvatarView constructor
    constructor(fragment: AvatarViewFragment) : super("AvatarView") {
        activityRef = WeakReference(fragment)
        taskType = 3
    }

    constructor(activity: AccountDetailsActivity) : super("AccountDetails") {
        activityRef = WeakReference(activity)
        taskType = 0
    }

    constructor(activity: ManageSubscriptionsActivity) : super("ManageSubscriptions") {
        activityRef = WeakReference(activity)
        taskType = 1
    }

    constructor(activity: LanguageSensitiveActivity) : super("LanguageSensitiveActivity") {
        activityRef = WeakReference(activity)
        taskType = 4
    }

    // Account page constructor
    constructor(fragment: InformationPageFragment) : super("InformationPage") {
        activityRef = WeakReference(fragment)
        taskType = 5
    }

    override fun run() {
        when (taskType) {
            0 -> {
                val activity = activityRef.get() as AccountDetailsActivity?
                if (activity != null) {
                    // If no hosting activity is found there is no UI thread to post to, so the
                    // refresh is dropped.
                    val mainActivity = ActivityUtils.findActivity(activity) ?: return

                    // Refresh on the UI thread
                    mainActivity.runOnUiThread(TaskRunner(9, this))
                }
            }
            1 -> {
                val activity = activityRef.get() as ManageSubscriptionsActivity?
                if (activity != null) {
                    val mainActivity = ActivityUtils.findActivity(activity) ?: return

                    // Refresh on the UI thread
                    mainActivity.runOnUiThread(TaskRunner(10, activity))
                }
            }
            2 -> {
                val advancedNotebook = activityRef.get() as AdvancedNotebookFragment?
                if (advancedNotebook != null) {
                    // Only a logged-out user gets a fresh selection filter from the note
                    // repository; for a logged-in user this branch changes nothing. It runs on
                    // whatever thread calls run.
                    if (!advancedNotebook.application.userAccountModel.isLoggedIn) {
                        advancedNotebook.noteSelectionFilter = advancedNotebook.application.noteRepository.createSelectionFilter()
                    }
                }
            }
            3 -> {
                val advancedNotebook = activityRef.get() as AvatarViewFragment?
                if (advancedNotebook != null) {
                    val mainActivity = ActivityUtils.findActivity(advancedNotebook) ?: return

                    // Refresh on the UI thread
                    mainActivity.runOnUiThread(TaskRunner(29, advancedNotebook))
                }
            }
            4 -> {
                val activity = activityRef.get() as LanguageSensitiveActivity?
                if (activity != null) {
                    val mainActivity = ActivityUtils.findActivity(activity) ?: return

                    // Refresh on the UI thread
                    mainActivity.runOnUiThread(DeferredUiTask(3, this))
                }
            }
            5 -> {
                val fragment = activityRef.get() as InformationPageFragment?
                if (fragment != null) {
                    val mainActivity = ActivityUtils.findActivity(fragment) ?: return

                    // Rebuild the rows and the header on the UI thread
                    mainActivity.runOnUiThread { fragment.onReady() }
                }
            }
        }
    }

}
