/*
 * Posts login or sign-up form parameters on a background thread and reports the outcome through
 * the LoginEvents callback. doInBackground sends the form and requires parseSessionCookie to
 * accept the response. It then reads and closes the body and passes the text to
 * handleLoginResponse. That method parses a JSON object, logs an analytics event, and requires a
 * non-empty "connected" value before calling onUserLoggedIn and then onLoginSuccess. Each failure
 * is reported as a string resource through showLoginError or showErrorModal. The task's own result
 * is null on every path.
 */
package app.network.tasks

import android.os.AsyncTask
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.models.IUserAccountModel
import com.dralaro.symbolablibrary.networking.NetworkClient
import com.dralaro.symbolablibrary.ui.ApplicationBase
import java.io.IOException
import java.net.URL
import org.json.JSONException
import org.json.JSONObject

internal class LoginTask(
    private val client: NetworkClient, private val url: String,
    private val params: Map<String, String?>, private val callback: LoginEvents,
    private val loginType: IUserAccountModel.LoginType, private val reason: String?,
    private val isSignUp: Boolean
) : AsyncTask<Void, Void, Any>() {

    override fun doInBackground(vararg parameters: Void): Any? {
        try {
            val response = client.postFormWithClient(url, this.params)
            // When the session cookie is rejected, the body is not read and only an error is
            // shown.
            if (!client.parseSessionCookie(response, URL(url))) {
                callback.showLoginError(R.string.invalid_server_response)
            } else {
                val body = response.body
                val responseBody = body?.string()
                // The body is read fully into a string before closing, so handleLoginResponse
                // works on plain text and holds no open stream.
                body?.close()

                handleLoginResponse(loginType, responseBody, reason, isSignUp)
            }
        } catch (e: IOException) {
            NetworkClient.logNetworkError(e, false)
            // A malformed url throws MalformedURLException, which is an IOException, so it also
            // ends here as a connection error.
            callback.showLoginError(R.string.please_check_your_internet_connection_and_try_again)
        }

        return null
    }

    private fun handleLoginResponse(
        loginType: IUserAccountModel.LoginType,
        response: String?,
        reason: String?,
        isSignUp: Boolean
    ) {
        if (response == null) {
            callback.showLoginError(R.string.invalid_server_response)
            return
        }
        var jwtToken: String? = null
        var dralaroAccount: String? = null
        try {
            val jsonResponse = JSONObject(response)
            // An "alert" key takes precedence: its text goes to showErrorModal and no account,
            // token or analytics event is processed.
            if (jsonResponse.has("alert")) {
                val alert = jsonResponse.getString("alert")
                callback.showErrorModal(alert)
                return
            } else {
                if (jsonResponse.has("connected")) {
                    dralaroAccount = jsonResponse.getString("connected")
                }
                // "jwt" is optional, so jwtToken can still be null when onLoginSuccess is called.
                if (jsonResponse.has("jwt")) {
                    jwtToken = jsonResponse.getString("jwt")
                }
            }

        } catch (exception: JSONException) {
            // A body that is not a JSON object, or a non-string value that getString cannot
            // convert, lands here.
            exception.printStackTrace()
            callback.showLoginError(R.string.invalid_server_response)
            return
        }

        try {
            val eventMap = HashMap<String, String?>()
            // The analytics event is logged before the account check below, so it is logged even
            // when the login is then rejected for a missing or empty "connected" value.
            eventMap["method"] = loginType.toString()
            eventMap["reason"] = reason
            val application = client.application as ApplicationBase
            if (isSignUp)
                application.analytics.logEvent("sign_up", eventMap)
            else {
                application.analytics.logEvent("login", eventMap)
            }
            if (dralaroAccount != null) {
                dralaroAccount.apply {
                    // An empty "connected" string counts as an invalid response, the same as a
                    // missing key.
                    if (this.isEmpty()) {
                        callback.showLoginError(R.string.invalid_server_response)
                        return
                    }
                }

                application.onUserLoggedIn()
            } else {
                callback.showLoginError(R.string.invalid_server_response)
                return
            }
            callback.onLoginSuccess(loginType, dralaroAccount, jwtToken, isSignUp)
        } catch (exception: JSONException) {
            exception.printStackTrace()
            callback.showLoginError(R.string.invalid_server_response)
        }

    }
}
