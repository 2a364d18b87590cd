/*
 * Acts as one bolts Continuation for five kinds of task completion, chosen by caseId, and casts
 * target and extra to the types each case expects. Case 0 finishes tag saving, 1 only reads the
 * billing products, 2 reports an unsubscribe result, 3 hands a finished account task to
 * UserAccountModel.onTaskCompleted, and the default reacts to a SaveNoteResult for the notebook
 * fragment. Cases 0 and the default post their UI work with runOnUiThread. A caseId paired with
 * the wrong target type fails at the cast with ClassCastException.
 */
package app.login.ui

import bolts.Continuation
import bolts.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.billing.NullBillingManager
import com.dralaro.symbolablibrary.models.UserAccountModel
import com.dralaro.symbolablibrary.networking.INetworkClient.SaveNoteResult
import com.dralaro.symbolablibrary.ui.activities.EditNoteTagsActivity
import com.dralaro.symbolablibrary.ui.activities.UnlockFullExperienceActivity
import com.dralaro.symbolablibrary.ui.activities.settings.ManageSubscriptionsActivity
import com.dralaro.symbolablibrary.ui.fragments.AdvancedNotebookFragment
import com.dralaro.symbolablibrary.interfaces.IApplication
import app.dispatch.DispatchRunnable
import app.notebook.NotebookRunnable
import com.dralaro.symbolablibrary.ui.ApplicationBase
import app.install.ActivityUtils

class MultiActionCallable(private val caseId: Int,
                          private val target: Any,
                          private val extra: Any?) : Continuation<Any?, Any?> {
    /**
     * The return value becomes the continuation task's result. It is Unit in most paths, null in
     * case 0 when the task faulted and no app was given, and whatever onTaskCompleted returns in
     * case 3.
     */
    override fun then(task: Task<Any?>): Any? {
        when (caseId) {
            0 -> {
                val activity = target as EditNoteTagsActivity
                val app = extra as IApplication?
                if (task.isFaulted) {
                    ActivityUtils.findActivity(activity)?.runOnUiThread(EditNoteTagsToastRunnable(activity, 0))
                    if (app != null) {
                        (app as ApplicationBase).refreshNotebook()
                        return Unit
                    }
                    return null
                } else {
                    // On success, the toast, notebook refresh and finish all happen. The as? cast
                    // skips the refresh when extra is null or is not an ApplicationBase.
                    ActivityUtils.findActivity(activity)?.runOnUiThread(EditNoteTagsToastRunnable(activity, 1))
                    (app as? ApplicationBase)?.refreshNotebook()

                    activity.finish()
                    return Unit
                }
            }
            1 -> {
                val billingManager = target as NullBillingManager
                extra as UnlockFullExperienceActivity
                // NullBillingManager offers no products, so there is nothing to show
                billingManager.products.entries.firstOrNull()
                return Unit
            }
            2 -> {
                val activity = target as ManageSubscriptionsActivity
                val app = extra as IApplication
                // A failed unsubscribe is recorded in Crashlytics and shown as a message. Only a
                // successful one refreshes the user account model.
                if (task.isFaulted) {
                    FirebaseCrashlytics.getInstance().recordException(task.error)
                    val failedString = activity.getString(R.string.unsubscribe_failed)
                    ActivityUtils.showMessage(activity, failedString, false, true)
                } else {
                    val successString = activity.getString(R.string.unsubscribe_success)
                    ActivityUtils.showMessage(activity, successString)
                    app.userAccountModel.refresh()
                }
                return Unit
            }
            3 -> {
                val userAccountModel = target as UserAccountModel
                val problemText = extra as String
                return UserAccountModel.onTaskCompleted(userAccountModel, problemText)
            }
            else -> {
                val fragment = target as AdvancedNotebookFragment
                val toDelete = extra as List<*>
                // A null result ends the continuation with no UI change. Ordinals 0 and 1 both
                // post NotebookRunnable with 0, ordinal 2 posts DispatchRunnable 26 with the
                // toDelete list, and any other ordinal does nothing.
                val result = task.result as SaveNoteResult? ?: return Unit
                when (result.ordinal) {
                    0, 1 -> {
                        ActivityUtils.findActivity(fragment)?.runOnUiThread(NotebookRunnable(fragment, 0))
                    }
                    2 -> {
                        ActivityUtils.findActivity(fragment)?.runOnUiThread(DispatchRunnable(26, fragment, toDelete))
                    }
                }
                return Unit
            }
        }
    }
}
