/*
 * Runs one of three server calls in the background and completes a TaskCompletionSource with the
 * outcome. Each constructor fixes mode, and payload and query carry different values per mode.
 * Mode 0 GETs the URL held in payload and sets the raw body text as the result. Mode 1 posts note
 * data to the production deleteNotes endpoint and completes with a SaveNoteResult in all cases,
 * never an error. Mode 2 falls out of the when and posts a UserField path and value to
 * updateUserField. Its result is "Success" when the JSON reply's success flag is true.
 */
package app.network.tasks

import android.os.AsyncTask
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.symbolablibrary.networking.INetworkClient
import com.dralaro.symbolablibrary.networking.NetworkClient
import com.dralaro.symbolablibrary.networking.UserField
import com.dralaro.symbolablibrary.ui.views.Server
import bolts.TaskCompletionSource
import java.io.IOException
import java.net.URL
import java.util.HashMap
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject

internal class ServerRequestTask : AsyncTask<Void, Void, Any?> {
    private val callback: TaskCompletionSource<Any?>
    private val client: NetworkClient
    private val mode: Int
    /**
     * Mode 0 holds the request URL, mode 1 the "problems" value and mode 2 the new field value;
     * query holds the question, "dralaro_questions" value or UserField respectively.
     */
    private val payload: String?
    private val query: Any?

    internal constructor(
        url: String?, client: NetworkClient,
        question: String?, callback: TaskCompletionSource<*>
    ) {
        mode = 0
        this.client = client
        payload = url
        query = question
        // The unchecked cast lets the modes set results of different types: String in modes 0 and
        // 2, SaveNoteResult in mode 1.
        this.callback = callback as TaskCompletionSource<Any?>
    }

    internal constructor(
        client: NetworkClient, field: UserField?, value: String?,
        callback: TaskCompletionSource<*>
    ) {
        mode = 2
        this.client = client
        payload = value
        query = field
        this.callback = callback as TaskCompletionSource<Any?>
    }

    internal constructor(
        client: NetworkClient, problems: String?,
        dralaro_questions: String?, callback: TaskCompletionSource<*>
    ) {
        mode = 1
        this.client = client
        payload = problems
        query = dralaro_questions
        this.callback = callback as TaskCompletionSource<Any?>
    }

    override fun doInBackground(vararg parameters: Void): Any? {
        when (mode) {
            0 -> {
                try {
                    // A null or malformed payload throws MalformedURLException, an IOException,
                    // which fails the task in the catch below.
                    val u = URL(payload)
                    val request = Request.Builder().url(u).build()

                    val response = client.httpClient.newCall(request).execute()
                    // A rejected cookie is logged with the query text and the HTTP message,
                    // recorded in Crashlytics and set as the task's error.
                    if (!client.parseSessionCookie(response, u)) {
                        Log.e(
                            "NetworkClient", "Server failed to provide steps for query " + (query as String?) +
                                    " - " + response.message
                        )
                        val err = Exception("Server error: " + response.message)
                        FirebaseCrashlytics.getInstance().recordException(err)
                        callback.setError(err)
                        return null
                    }
                    val body = response.body
                    val results = body?.string()
                    body?.close()
                    // The literal text "null", as a JSON null reply, is treated the same as a
                    // missing body.
                    if (results == null || results == "null") {
                        Log.w("NetworkClient", "Null response for solution.")
                        val err = Exception("Null response for solution: " + response.message)
                        FirebaseCrashlytics.getInstance().recordException(err)
                        callback.setError(err)
                        return null
                    }
                    callback.setResult(results)
                } catch (e: IOException) {
                    NetworkClient.logNetworkError(e, true)
                    callback.setError(e)
                }
                return null
            }

            1 -> {
                // The endpoint always points at the production server, whatever host other
                // requests used.
                val serverUrl = Server.Production.url + "/api/notebook/deleteNotes"

                val requestFormParams = HashMap<String, String>()
                // Null values are left out of the form rather than sent as empty fields.
                if (payload != null) requestFormParams["problems"] = payload
                if (query != null) requestFormParams["dralaro_questions"] = query as String
                requestFormParams["isMobile"] = "1"
                requestFormParams["savedFrom"] = INetworkClient.NoteSavedFrom.Practice.label

                try {
                    val url = URL(serverUrl)
                    val response =
                        client.postFormWithClient(serverUrl, requestFormParams)

                    // Failures in this mode are reported as a Failed result, so callers never see
                    // a task error here.
                    if (!client.parseSessionCookie(response, url)) {
                        callback.setResult(INetworkClient.SaveNoteResult.Failed)
                        return null
                    }

                    // Success depends only on the cookie check; the response body is never read.
                    callback.setResult(INetworkClient.SaveNoteResult.Succeeded)
                    return null
                } catch (e: IOException) {
                    NetworkClient.logNetworkError(e, false)
                    callback.setResult(INetworkClient.SaveNoteResult.Failed)
                    return null
                }
            }
        }

        // Only mode 2 reaches this point, since modes 0 and 1 return inside the when.
        val serverUrl = Server.Production.url + "/api/user/updateUserField"

        val requestFormParams = HashMap<String, String?>()
        // The server receives the field's path, not the enum itself.
        requestFormParams["field"] = (query as UserField).path
        requestFormParams["value"] = payload

        try {
            val url = URL(serverUrl)
            val response =
                client.postFormWithClient(serverUrl, requestFormParams)

            if (!client.parseSessionCookie(response, url)) {
                callback.setError(Exception("Failed"))
                return null
            }

            val body = response.body
            if (body != null) {
                val responseBody = body.string()
                body.close()

                // A body that is not JSON or lacks "success" throws JSONException, which
                // fails the task.
                val responseObj = JSONObject(responseBody)
                if (responseObj.getBoolean("success")) {
                    callback.setResult("Success")
                } else {
                    // A reply with "success": false fails the task with a message-less Exception.
                    callback.setError(Exception())
                }
            }
        } catch (e: IOException) {
            NetworkClient.logNetworkError(e, false)
            callback.setError(e)
        } catch (e: JSONException) {
            callback.setError(e)
        }
        return null
    }
}
