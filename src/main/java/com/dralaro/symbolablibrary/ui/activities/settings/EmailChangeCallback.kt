package com.dralaro.symbolablibrary.ui.activities.settings

import android.view.View
import app.install.ActivityUtils
import app.network.tasks.ApiException
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.interfaces.IApplication
import com.dralaro.symbolablibrary.ui.ApplicationBase
import bolts.Task
import callbacks.MessageCallback

// Handles the result of the e-mail update request.
class EmailChangeCallback(private val activity: AddChangeEmailActivity, private val email: String, private val app: IApplication) : (Task<*>) -> Unit {
    /**
     * The progress spinner is hidden first, so it goes away whether the request failed or
     * succeeded.
     */
    override fun invoke(task: Task<*>) {
        activity.spinner.visibility = View.GONE
        if (task.isFaulted) {
            // The server's own message is shown only when the exception is an ApiException and has
            // a message. Otherwise the generic failure text is shown.
            if (task.error is ApiException && task.error?.message != null) ActivityUtils.showMessage(activity, task.error!!.message!!, false, true) else ActivityUtils.showMessage(activity,
                activity.getString(R.string.update_email_failure),
                false, true)
        } else {
            // Stores the new address and marks the user as having a password before telling
            // listeners that user info changed.
            activity.persistence.setStringPreference("userEmail", email)
            // The account tab's header reads the address from the user data.
            app.userAccountModel.userData?.email = email
            activity.persistence.setBooleanPreference("userHasPassword", true)
            (app as ApplicationBase).eventListener.postNotification("UserInfoChangedNotification")
            // The success text depends on whether the page was adding an email and password or
            // changing an existing email.
            val message = if (activity.currentMode == AddChangeEmailActivity.Mode.AddEmailAndPassword) R.string.add_email_success else R.string.change_email_success
            ActivityUtils.showMessage(activity,
                activity.getString(message),
                false, false, MessageCallback(7, activity))
        }
    }
}
