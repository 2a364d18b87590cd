/*
 * Sends account and notebook POST requests selected by an integer mode and reports the outcome
 * through the completion object passed in. Modes 0 and 1 change the password or update the email
 * and settle a TaskCompletionSource: they fail on a rejected session cookie, a missing body or
 * unparseable JSON, and otherwise succeed with "Success". Every other mode saves a note's notes
 * and calls onSuccess or onFailure on an EditNoteNotesUpdateCallback, judging only the session
 * cookie and never reading the body. The caller must pair each mode with the matching completion
 * type.
 */
package app.network.tasks

import android.os.AsyncTask
import app.login.ui.EditNoteNotesUpdateCallback
import bolts.TaskCompletionSource
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.dralaro.symbolablibrary.networking.MobileResponse
import com.dralaro.symbolablibrary.networking.NetworkClient
import com.dralaro.symbolablibrary.ui.views.Server
import java.io.IOException
import java.net.URL
import java.util.HashMap
import okhttp3.ResponseBody

/** Account Related Requests */

class UserAccountTask(
    private val client: NetworkClient,
    private val firstArg: String?,
    private val secondArg: String?,
    private val thirdArg: String?,
    private val completion: Any,
    private val mode: Int
) : AsyncTask<Void, Void, Void>() {

    /**
     * mode selects the request: CHANGE_PASSWORD and UPDATE_EMAIL expect a TaskCompletionSource as
     * completion, any other value expects an EditNoteNotesUpdateCallback; a mismatch fails the cast.
     */
    override fun doInBackground(vararg params: Void): Void? {
        when (mode) {
            CHANGE_PASSWORD -> {
                // This is an unchecked cast, so the generic type is not verified at runtime and
                // only the raw TaskCompletionSource type is checked.
                val callback = completion as TaskCompletionSource<Any?>
                val hostname = Server.Production.url + "/api/user/changePassword"

                // The values are nullable because the arguments are; force is always sent as
                // "false".
                val body = hashMapOf(
                    "currentPassword" to firstArg,
                    "password" to secondArg,
                    "password2" to thirdArg,
                    "force" to "false")

                try {
                    val response = client.postFormWithClient(hostname, body)
                    // A rejected session cookie is reported as a bare Exception with no message,
                    // so callers cannot tell it apart from a missing body.
                    if (!client.parseSessionCookie(response, URL(hostname))) {
                        callback.setError(Exception())
                        return null
                    }
                    // The body is read fully into a string, so the whole response is held in
                    // memory before parsing.
                    val jsonResponse =  response.body?.let { res: ResponseBody ->
                        val res1 = res.string()
                        res.close()
                        res1
                    }
                    if (jsonResponse == null) {
                        callback.setError(Exception())
                        return null
                    }

                    // The parsed response is discarded; any body that parses as JSON counts as
                    // success.
                    Gson().fromJson(jsonResponse, MobileResponse::class.java)
                    // This is reached only if fromJson did not throw; a JsonSyntaxException goes
                    // to the handler below instead.
                    callback.setResult("Success")
                } catch (e: IOException) {
                    NetworkClient.logNetworkError(e, false)
                    callback.setError(e)
                } catch (e: JsonSyntaxException) {
                    callback.setError(e)
                }
            }

            UPDATE_EMAIL -> {
                val callback = completion as TaskCompletionSource<Any?>
                val hostname = Server.Production.url + "/api/user/updateEmail"

                val body = hashMapOf(
                    "newEmail" to firstArg,
                    "password" to secondArg)
                // password2 is optional: with thirdArg null the form has only newEmail and
                // password, otherwise it has three fields.
                if (thirdArg != null) {
                    body["password2"] = thirdArg
                }

                try {
                    val response = client.postFormWithClient(hostname, body)
                    if (!client.parseSessionCookie(response, URL(hostname))) {
                        callback.setError(Exception())
                        return null
                    }
                    val jsonResponse =  response.body?.let { res: ResponseBody ->
                        val res1 = res.string()
                        res.close()
                        res1
                    }
                    if (jsonResponse == null) {
                        callback.setError(Exception())
                        return null
                    }

                    // As with the password change, the parsed object is discarded, and only a
                    // parse failure changes the outcome.
                    Gson().fromJson(jsonResponse, MobileResponse::class.java)
                    callback.setResult("Success")
                } catch (e: IOException) {
                    NetworkClient.logNetworkError(e, false)
                    callback.setError(e)
                } catch (e: JsonSyntaxException) {
                    callback.setError(e)
                }

            }

            // Any other mode saves the notes of a note.
            else -> {
                // A TaskCompletionSource passed with a mode other than 0 or 1 fails this cast.
                val callback = completion as EditNoteNotesUpdateCallback
                val hostname = Server.Production.url + "/api/notebook/updateNoteNotes"
                val params = HashMap<String, String?>()
                // problem and the question key are added only when given, so either can be left
                // out of the form.
                if (firstArg != null) {
                    params["problem"] = firstArg
                }
                if (secondArg != null) {
                    params["dralaro_question"] = secondArg
                }
                params["isMobile"] = "1"
                // val is always put in the map, even when thirdArg is null, so the key is present
                // with a null value.
                params["val"] = thirdArg

                try {
                    val response = client.postFormWithClient(hostname, params)
                    if (!client.parseSessionCookie(response, URL(hostname))) {
                        callback.onFailure()
                        return null
                    }
                } catch (e: IOException) {
                    NetworkClient.logNetworkError(e, false)
                    callback.onFailure()
                    return null
                }
                // Success here depends only on the session cookie; the response body is never read
                // or parsed.
                callback.onSuccess()
            }

        }
        return null
    }

    /**
     * These are the only modes with their own branch, and any other value selects the note-notes
     * request.
     */
    companion object {
        const val CHANGE_PASSWORD = 0
        const val UPDATE_EMAIL = 1
    }

}
