/*
 * Runs one of three background requests, chosen by the constructor. The constructor also fixes
 * mode: 0 for a NotesCallback, 1 for a TaskCompletionSource and 2 for a prepared okhttp Call. Mode
 * 0 GETs the url, checks the session cookie and parses the body as a NoteWeb array. Mode 1 posts
 * an empty form and gives the body to parseUserData. Mode 2 executes the given Call, checks its
 * cookie and closes the body unread. The task's own result is always null.
 */
package app.network.tasks

import android.os.AsyncTask
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.dralaro.symbolablibrary.models.NoteWeb
import com.dralaro.symbolablibrary.models.database.NotesCallback
import com.dralaro.symbolablibrary.models.userdata.GsonUTCDateAdapter
import com.dralaro.symbolablibrary.models.userdata.UserData
import com.dralaro.symbolablibrary.networking.NetworkClient
import bolts.TaskCompletionSource
import logging.CrashlyticsLogger
import java.io.IOException
import java.net.URL
import java.util.Date
import okhttp3.Call
import okhttp3.Request

internal class NetworkTask : AsyncTask<Void, Void, Any> {
    /**
     * Holds a NotesCallback, TaskCompletionSource or Call, and doInBackground casts it back by
     * mode, so each pairing must come from the matching constructor.
     */
    private val callback: Any
    private val client: NetworkClient
    /**
     * Only the constructors set this; any value other than 0 or 1 takes the Call branch.
     */
    private val mode: Int
    private val url: String

    /**
     * The three constructors are told apart by parameter order and the callback's type: (Call,
     * client, url) gives mode 2.
     */
    internal constructor(call: Call, client: NetworkClient, url: String) {
        this.mode = 2
        this.client = client
        this.url = url
        this.callback = call
    }

    internal constructor(client: NetworkClient, url: String, callback: TaskCompletionSource<*>) {
        this.mode = 1
        this.client = client
        this.url = url
        this.callback = callback
    }

    internal constructor(url: String, client: NetworkClient, callback: NotesCallback) {
        this.mode = 0
        this.client = client
        this.url = url
        this.callback = callback
    }

    override fun doInBackground(vararg parameters: Void): Any? {
        when (mode){
            0 -> {
                val notesCallback = callback as NotesCallback

                try {
                    // A malformed url throws MalformedURLException, an IOException, so it reaches
                    // the outer catch and calls onFailure.
                    val u = URL(url)
                    val request = Request.Builder()
                        .url(u)
                        .build()

                    val response = client.httpClient.newCall(request).execute()

                    // A rejected session cookie fails the notes request before the body is read.
                    if (!client.parseSessionCookie(response, u)){
                        notesCallback.onFailure()
                        return null
                    }

                    val body = response.body
                    val responseBody = body?.string()
                    body?.close()

                    if (responseBody == null) {
                        notesCallback.onFailure()
                        return null
                    }

                    val builder = GsonBuilder()
                    // Dates in the notes JSON are read through GsonUTCDateAdapter rather than
                    // Gson's default date handling.
                    builder.registerTypeAdapter(Date::class.java, GsonUTCDateAdapter())
                    val gson = builder.create()

                    try {
                        val notes = gson.fromJson(responseBody, Array<NoteWeb>::class.java)
                        // Gson returns null for an empty body, for example "", so that case fails
                        // here rather than in the catch.
                        if (notes != null)
                            notesCallback.onSuccess(notes)
                        else notesCallback.onFailure()
                    } catch (e: JsonSyntaxException) {
                        e.printStackTrace()
                        val crashlytics = FirebaseCrashlytics.getInstance()
                        // This message interpolates the Response object, not responseBody, so the
                        // logged text is the response's summary rather than the JSON that failed.
                        CrashlyticsLogger.log(crashlytics, 6, "NetworkClient", "Json parse exception: $response")
                        FirebaseCrashlytics.getInstance().recordException(e)
                        notesCallback.onFailure()
                    }
                } catch (e: IOException) {
                    NetworkClient.logNetworkError(e, false)
                    notesCallback.onFailure()
                }
                return null
            }

            1 -> {
                val url = url
                // The unchecked cast lets parseUserData set a UserData result later.
                val userDataCallback = callback as TaskCompletionSource<Any?>
                try {
                    // Sends a POST with no form fields.
                    val response = client.postFormWithClient(url, emptyMap())

                    if (!client.parseSessionCookie(response, URL(url))) {
                        userDataCallback.setError(Exception("Failed"))
                        return null
                    }

                    val body = response.body
                    // With no body neither setResult nor setError is called, so the TaskCompletionSource
                    // is never completed on that path.
                    if (body != null) {
                        val responseBody = body.string()
                        body.close()
                        response.toString()
                        parseUserData(responseBody)
                    }
                } catch (e: IOException) {
                    NetworkClient.logNetworkError(e, false)
                    userDataCallback.setError(e)
                }

                return null
            }
            else -> {
                // Only the cookie side effect of parseSessionCookie is used here; no result or
                // error reaches the caller, and IOException is only logged.
                val call = callback as Call
                try {
                    val response = call.execute()
                    if (!client.parseSessionCookie(response, URL(url))) {
                        return null
                    }

                    val body = response.body
                    body?.close()
                } catch (e: IOException) {
                    NetworkClient.logNetworkError(e, false)
                }
            }
        }
        return null
    }

    /**
     * Completes the TaskCompletionSource exactly once: null input, a null parse result and a syntax error
     * each set an exception, and a parsed object sets the result.
     */
    private fun parseUserData(response: String?) {
        // Reached only from mode 1, where callback is a TaskCompletionSource.
        val userDataCallback = callback as TaskCompletionSource<Any?>

        if (response == null) {
            userDataCallback.setError(Exception("Response was empty"))
            return
        }

        val builder = GsonBuilder()
        // Uses the same UTC Date adapter as the notes parsing in mode 0.
        builder.registerTypeAdapter(Date::class.java, GsonUTCDateAdapter())
        val gson = builder.create()
        try {
            val userData = gson.fromJson(response, UserData::class.java) as UserData?

            if (userData != null) {
                userDataCallback.setResult(userData)
            } else {
                Log.e("NetworkClient", "UserData parsed to null object!")
                userDataCallback.setError(Exception("UserData was a null object!"))
            }
        } catch (jsonParseException: JsonSyntaxException) {
            jsonParseException.printStackTrace()
            // The full response text is written to the log before the exception is recorded in
            // Crashlytics.
            Log.e("NetworkClient", "Failed to parse json: $response")
            FirebaseCrashlytics.getInstance().recordException(jsonParseException)
            userDataCallback.setError(jsonParseException)
        }

    }
}
