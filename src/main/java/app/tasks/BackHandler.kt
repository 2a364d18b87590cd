/*
 * Routes a back press to screen-specific behavior through one OnBackPressedCallback subclass. The
 * integer kind picks the branch, and target is cast to the activity type that branch expects. The
 * secondary constructors set target and the enabled state when the callback is created. Both kind
 * and target stay mutable, so they can be reassigned afterwards. Most branches finish the activity
 * or animate it out, while some first undo an in-screen state instead of closing.
 */
package app.tasks

import android.app.Activity
import android.view.View
import androidx.activity.OnBackPressedCallback
import app.AppContextProvider
import com.dralaro.graphingcalculator.activities.MainActivity
import com.dralaro.symbolablibrary.networking.LogActivityTypes
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.activities.EditNoteNotesActivity
import com.dralaro.symbolablibrary.ui.activities.EditNoteTagsActivity
import com.dralaro.symbolablibrary.ui.activities.EditNotebookFilterActivity
import com.dralaro.symbolablibrary.ui.activities.LoginActivity2021
import com.dralaro.symbolablibrary.ui.activities.settings.BaseSettingsPageActivity
import com.dralaro.symbolablibrary.ui.keypad2.components.BooleanOperatorSelectionPopupActivity
import com.dralaro.symbolablibrary.ui.keypad2.components.MatrixSelectionPopupActivity
import com.dralaro.symbolablibrary.utils.LanguageSensitiveActivity
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The target must be an instance of the type that the current kind's branch casts to, otherwise
 * handleOnBackPressed throws a ClassCastException.
 */
class BackHandler private constructor(
    var kind: Int,
    var target: Any?,
    enabled: Boolean,
) : OnBackPressedCallback(enabled) {

    var callback: (() -> Unit)? = null
    val listeners = CopyOnWriteArrayList<Any>()
    /**
     * Binds the callback to the given activity and passes true to OnBackPressedCallback, so it
     * starts out enabled.
     */
    constructor(activity: LanguageSensitiveActivity, kind: Int) : this(kind, activity, true)

    /**
     * This constructor sets kind 0 but leaves target null, so handleOnBackPressed fails at the MainActivity
     * cast unless target is set first.
     */
    constructor(enabled: Boolean) : this(0, null, enabled)

    /**
     * Any kind value not listed here, including 1, 2 and negatives, reaches the else branch and
     * its MatrixSelectionPopupActivity cast.
     */
    override fun handleOnBackPressed() {
        when (kind) {
            0 -> {
                val activity = target as MainActivity
                val currentFragment = activity.pagerAdapter?.currentTab
                // When the current tab reports ready, the press is consumed with no navigation. A
                // null adapter or tab falls through to the paging logic.
                if (currentFragment?.isReady == true) {
                    return
                }

                // On a later page, back animates to page 0 instead of closing, and the activity
                // finishes only from page 0. For example, on page 2 one press goes to page 0 and a
                // second press finishes.
                if (activity.viewPager.currentItem > 0) {
                    activity.viewPager.setCurrentItem(0, true)
                } else {
                    activity.finish()
                }
            }


            3 -> {
                val companion = EditNoteNotesActivity.Companion
                val activity = target as EditNoteNotesActivity
                // Notes are cancelled before the activity finishes.
                activity.cancelNotes()
                activity.finish()
            }

            4 -> {
                val companion = EditNoteTagsActivity.Companion
                // The Notebook TagEdit Cancel event is logged only when the application implements
                // AppContextProvider, and the inner cast also requires it to be an
                // ApplicationBase.
                val activity = target as EditNoteTagsActivity
                (activity.application as? AppContextProvider)?.let {
                    (it as ApplicationBase).networkClient.logActivity(
                        LogActivityTypes.Notebook,
                        "TagEdit",
                        "Cancel"
                    )
                }

                activity.finish()
            }

            5 -> {
                val activity = target as EditNotebookFilterActivity
                // Reports RESULT_CANCELED with no data intent before closing.
                activity.setResult(Activity.RESULT_CANCELED, null)
                activity.finish()
            }

            6 -> {
                with(target as LoginActivity2021) {
                    // While the email login form is visible, back returns to the login options
                    // instead of leaving the screen.
                    if (loginWithEmailContainer?.visibility == View.VISIBLE) {
                        showLoginOptions(false)
                    } else {
                        finish()
                    }
                }
            }

            7 -> {
                val defaultValue = BaseSettingsPageActivity.defaultValue
                val activity = target as BaseSettingsPageActivity
                val backPressedAction = activity.backPressedAction
                // A page-supplied backPressedAction replaces the default finish.
                if (backPressedAction != null) {
                    backPressedAction()
                } else {
                    activity.finish()
                }
            }

            // The popup is dismissed through its own fade animation rather than by a direct finish
            // here.
            8 -> {
                val companion = BooleanOperatorSelectionPopupActivity.Companion
                (target as BooleanOperatorSelectionPopupActivity).fadeOut()
            }

            else -> {
                // The popup is dismissed through its animateOut call rather than by a direct
                // finish here.
                val companion = MatrixSelectionPopupActivity.Companion
                (target as MatrixSelectionPopupActivity).animateOut()
            }
        }
    }
}
