package app.wrapper

import android.app.Activity
import android.util.Log
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialResponse
import androidx.credentials.PasswordCredential
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import app.dispatch.DispatchRunnable
import app.graph.GraphActions
import app.login.ui.ProgressBarRunnable
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.activities.LoginActivity2021
import logging.CrashlyticsLogger

/**
 * Each method casts host to the type it needs: the graph actions a HomeFragment (kind 14, a new
 * graph once the old one is saved or dropped), the sign-in results a LoginActivity2021, and
 * showMessage an Activity (kind 27, the password-reset reply). (Its other interfaces are library
 * code, kept in GestureHolder.lib.kt.)
 */
class GestureHolder(val kind: Int, var host: Any?) : GraphActions {

    override fun onLoaded() {
        var homeFragment = host as HomeFragment
        homeFragment.startNewGraph()
    }

    override fun onFailed() {
    }

    override fun reload() {
        var homeFragment = host as HomeFragment
        homeFragment.startNewGraph()
    }

    override fun reset() {
    }

    /**
     * e must be a GetCredentialException. The progress bar is hidden for every error, but
     * cancellations are neither logged nor sent to Crashlytics.
     */
    fun onSignInError(e: Any?) {

        e as GetCredentialException
        var activity = (host as LoginActivity2021)
        activity?.runOnUiThread(ProgressBarRunnable(activity, 1))

        if (e !is GetCredentialCancellationException) {
            val message = "Google Sign-in Error " + e.message
            Log.e(activity.logTag, message)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Only a CustomCredential carrying the Google ID token type reaches loginWithGoogle. Every other
     * credential only logs.
     */
    fun onSignInResult(result: Any?) {
        val activity = (host as LoginActivity2021)
        val result = result as GetCredentialResponse
        val credential = result.credential
        val TAG = activity.logTag

        if (credential is PublicKeyCredential) {
            Log.w(TAG, "Google PublicKeyCredential")
        } else if (credential is PasswordCredential) {
            Log.w(TAG, "Google PasswordCredential with user id: " + credential.id)
        } else if (credential is CustomCredential) {
            if (credential.type == "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL") {
                try {
                    val googleIdTokenCredential = GoogleIdTokenCredential
                        .createFrom(credential.data)
                    val app = activity.app
                    val api = (app as ApplicationBase).networkClient
                    api.loginWithGoogle(googleIdTokenCredential.idToken, activity.reason, activity.loginOrSignupResponse)
                } catch (e: GoogleIdTokenParsingException) {
                    Log.e(TAG, "Received an invalid google id token response", e)
                    CrashlyticsLogger.log(FirebaseCrashlytics.getInstance(), 5, TAG, "Received an invalid google id token response")
                }
            } else {
                // Catch any unrecognized credential type here.
                Log.e(TAG, "Unexpected type of credential 1")
                CrashlyticsLogger.log(FirebaseCrashlytics.getInstance(), 5, TAG, "Google login - Unexpected type of credential 1 ")
            }
        } else {
            // Catch any unrecognized credential type here.
            Log.e(TAG, "Unexpected type of credential 2")
            CrashlyticsLogger.log(FirebaseCrashlytics.getInstance(), 5, TAG, "Google login - Unexpected type of credential 2")
        }
    }

    /**
     * Toasts message on the UI thread (DispatchRunnable 8); it is dropped when the activity is
     * finishing or destroyed.
     */
    fun showMessage(message: String) {
        val realActivity = host as Activity
        if (realActivity.isFinishing || realActivity.isDestroyed) return
        realActivity.runOnUiThread(DispatchRunnable(8, this, message))
    }
}
