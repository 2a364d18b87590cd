/*
 * Handles the Facebook SDK's login outcome for LoginActivity2021. A cancel does nothing. An error
 * is recorded in Crashlytics and shown as an error message. A success starts an asynchronous Graph
 * "me" request whose response goes to MultiCallback.
 */
package app.login.ui

import android.os.Bundle
import callbacks.MultiCallback
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginResult
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.ui.activities.LoginActivity2021
import app.install.ActivityUtils

/**
 * Callback for Facebook login results delivered by the Facebook SDK.
 */
public class FacebookLoginCallback(private val activity: LoginActivity2021) : FacebookCallback<LoginResult> {
    public override fun onCancel() {
    }

    public override fun onError(error: FacebookException) {
        FirebaseCrashlytics.getInstance().recordException(error)
        // Falls back to the plain message, then to an empty string, when the exception carries no
        // localized text.
        val message: String = error.localizedMessage ?: error.message ?: ""
        val loginFailed: Int = R.string.login_failed
        ActivityUtils.showMessage(activity, message, isError = true, title = activity.getString(loginFailed))
    }

    public override fun onSuccess(result: LoginResult) {
        val request: GraphRequest = GraphRequest.newMeRequest(result.accessToken, MultiCallback(1, activity))
        val parameters: Bundle = Bundle()
        // Requests only these four profile fields from the Graph API.
        parameters.putString("fields", "id,first_name,last_name,email")
        request.parameters = parameters
        request.executeAsync()
    }

}
