package app.tasks

import com.dralaro.graphingcalculator.activities.MainActivity
import com.dralaro.symbolablibrary.ui.ApplicationBase
import java.lang.ref.WeakReference

/**
 * What the account page's rows act on in MainActivity (also read as MainActivityListener and
 * MainActivityRefresher).
 */
class InformationPageActionHandler(val activity: MainActivity) {
    /**
     * activityRef.get() returns null once the activity has been garbage collected, so readers of
     * it must check for null.
     */
    val activityRef = WeakReference(activity)

    /** Ends the session: the stored login is cleared and the server is told. */
    fun logout() = (activity.application as ApplicationBase).userAccountModel.clearSession()
}
