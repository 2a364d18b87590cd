/*
 * Runs simple POST requests for user actions, chosen by a mode fixed in the constructor. The first
 * constructor takes a TaskCompletionSource as the payload and is meant for unsubscribing, clearing
 * notes or practice and deactivating the account, which each settle that source. The second
 * constructor sets mode 4 with a notification key as the payload; because mode 4 has no branch of
 * its own, it falls through to the branch that dismisses that notification and reports nothing.
 * The clear and deactivate branches refresh the application's user data before reporting success.
 */
package app.network.tasks

import android.os.AsyncTask
import bolts.TaskCompletionSource
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.dralaro.symbolablibrary.networking.MobileResponse
import com.dralaro.symbolablibrary.networking.NetworkClient
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.views.Server
import java.io.IOException
import java.net.URL
import okhttp3.Response
import okhttp3.ResponseBody

/** User Action task (simple post calls) **/

class UserActionTask : AsyncTask<Void, Void, Void> {
    /**
     * Selects the branch in doInBackground and is set only by the constructors.
     */
    private val mode: Int
    private val client: NetworkClient
    /**
     * Holds either a TaskCompletionSource or a notification key String, and each branch casts it
     * to the type it expects.
     */
    private val payload: Any

    /**
     * The mode must be one of the four callback modes; any other value sends this payload to the
     * dismiss branch, where the String cast fails.
     */
    constructor(client: NetworkClient, callback: TaskCompletionSource<*>, mode: Int) {
        this.mode = mode
        this.client = client
        this.payload = callback
    }
    /**
     * This fixes both the mode and the key, so the task always dismisses the
     * "WebNotesMergedNotification" notification.
     */
    constructor(client: NetworkClient) {
        this.mode = UPDATE_MERGED_NOTES
        this.client = client
        this.payload = "WebNotesMergedNotification"
    }

    override fun doInBackground(vararg Void: Void): Void? {
        when (mode) {
            // The request and the body handling sit in separate try blocks, so response and
            // didParseSession are declared outside them and are assigned before the second block
            // runs.
            UNSUBSCRIBE -> {
                val hostname = Server.Production.url + "/api/user/unsubscribe"
                val url: URL
                val response: Response
                val didParseSession: Boolean
                // The cast happens before the try, so a wrong payload type throws instead of
                // reaching any handler.
                val callback = payload as TaskCompletionSource<Any?>
                try {
                    // An IOException here is passed to the callback as an error.
                    response = client.postFormWithClient(hostname, emptyMap())
                    val returnCode = response.code
                    url = URL(hostname)
                    // Only the outcome of the cookie parse is kept; the status code alone does not
                    // decide success.
                    didParseSession = client.parseSessionCookie(response, url)
                } catch (e: IOException) {
                    NetworkClient.logNetworkError(e, false)
                    callback.setError(e)
                    return null
                }
                try {
                    // A rejected session is reported as a bare Exception with no message.
                    if (!didParseSession) {
                        callback.setError(Exception())
                        return null
                    }
                    // Reading the body can throw an IOException, which the handler of this second
                    // try passes to the callback.
                    val jsonResponse =  response.body?.let { res: ResponseBody ->
                        val res1 = res.string()
                        res.close()
                        res1
                    }
                    if (jsonResponse == null) {
                        callback.setError(Exception())
                        return null
                    }
                    // Result discarded; a body that parses as JSON is enough for success, which is
                    // reported as an empty string.
                    Gson().fromJson(jsonResponse, MobileResponse::class.java)
                    // Unsubscribe succeeds with "", while the clear and deactivate branches
                    // succeed with "Success".
                    callback.setResult("")
                } catch (e: IOException) {
                    NetworkClient.logNetworkError(e, false)
                    callback.setError(e)
                } catch (e: JsonSyntaxException) {
                    callback.setError(e)
                }

            }

            CLEAR_NOTES -> {
                val hostname = Server.Production.url + "/api/notebook/clearNotes"
                // This branch sends isMobile as "false", and the note-notes request in
                // UserAccountTask sends "1" under the same key.
                val params = hashMapOf(
                    "isMobile" to "false")
                try {
                    val response = client.postFormWithClient(hostname, params)
                    // Only the session cookie decides the outcome here; the body is never read.
                    if (!client.parseSessionCookie(response, URL(hostname))) {
                        val callback = payload as TaskCompletionSource<Any?>
                        callback.setError(Exception())
                    } else {
                        val app = client.application as ApplicationBase
                        // The user data refresh is called before the result is set, so it starts
                        // before any continuation on the source runs.
                        app.refreshUserData()
                        val callbackSuccess = payload as TaskCompletionSource<Any?>
                        callbackSuccess.setResult("Success")
                    }
                } catch (e: IOException) {
                    NetworkClient.logNetworkError(e, false)
                    val callback = payload as TaskCompletionSource<Any?>
                    callback.setError(e)
                }

            }

            CLEAR_PRACTICE -> {
                // This follows the same pattern as clearing notes but posts an empty form.
                val hostname = Server.Production.url + "/api/user/clearPractice"
                val params = hashMapOf<String, String>()
                try {
                    val response = client.postFormWithClient(hostname, params)
                    if (!client.parseSessionCookie(response, URL(hostname))) {
                        val callback = payload as TaskCompletionSource<Any?>
                        callback.setError(Exception())
                    } else {
                        val app = client.application as ApplicationBase
                        // This refreshes user data ahead of reporting success, as in the other
                        // clear branch.
                        app.refreshUserData()
                        val callbackSuccess = payload as TaskCompletionSource<Any?>
                        callbackSuccess.setResult("Success")
                    }
                } catch (e: IOException) {
                    NetworkClient.logNetworkError(e, false)
                    val callback = payload as TaskCompletionSource<Any?>
                    callback.setError(e)
                }
            }

            DEACTIVATE -> {
                // Deactivation posts an empty form and then refreshes user data and reports
                // "Success" when the session cookie is accepted.
                val hostname = Server.Production.url + "/api/user/disableAccount"
                val params = hashMapOf<String, String>()
                try {
                    val response = client.postFormWithClient(hostname, params)
                    if (!client.parseSessionCookie(response, URL(hostname))) {
                        val callback = payload as TaskCompletionSource<Any?>
                        callback.setError(Exception())
                    } else {
                        val app = client.application as ApplicationBase
                        app.refreshUserData()
                        val callbackSuccess = payload as TaskCompletionSource<Any?>
                        callbackSuccess.setResult("Success")
                    }
                } catch (e: IOException) {
                    NetworkClient.logNetworkError(e, false)
                    val callback = payload as TaskCompletionSource<Any?>
                    callback.setError(e)
                }

            }

            // Any other mode dismisses the notification named by the payload.
            else -> {
                // This is reached by mode 4 and by any other unmatched mode.
                val hostname = Server.Production.url + "/api/user/dismissNotification"
                var params = hashMapOf<String, String>()
                // The payload must be a String here; a TaskCompletionSource payload with an unknown mode
                // fails this cast.
                params["notificationKey"] = payload as String
                try {
                    // The outcome of the request is not reported anywhere.
                    val response = client.postFormWithClient(hostname, params)
                    val responseCode = response.code
                } catch (e: IOException) {
                    // Failures are only logged here, because this branch has no completion source
                    // to notify.
                    NetworkClient.logNetworkError(e, false)
                }
            }

        }
        return null
    }

    /**
     * The values run from 0 to 4, and UPDATE_MERGED_NOTES has no branch in doInBackground, so it
     * is handled by the else branch.
     */
    companion object {
        const val UNSUBSCRIBE = 3
        const val CLEAR_PRACTICE = 1
        const val CLEAR_NOTES = 0
        const val UPDATE_MERGED_NOTES = 4
        const val DEACTIVATE = 2
    }
}
