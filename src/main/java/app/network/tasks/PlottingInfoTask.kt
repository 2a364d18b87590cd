/*
 * Posts userGraph as the only form field to url in the background and delivers either the response
 * text or an error string resource to a NoteDataResponse. Checks run in order: any status other
 * than 200 is reported and recorded in Crashlytics, then the session cookie must parse, and then
 * the body must be non-null and non-empty. Only the IOException path passes true as the second
 * argument to onError and to logNetworkError.
 */
package app.network.tasks

import android.os.AsyncTask
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.models.NoteDataResponse
import com.dralaro.symbolablibrary.networking.NetworkClient
import java.io.IOException
import java.net.URL
import java.util.HashMap

internal class PlottingInfoTask(
    private val userGraph: String,
    private val url: String, private val client: NetworkClient,
    private val callback: NoteDataResponse
) : AsyncTask<Void, Void, Any>() {

    override fun doInBackground(vararg parameters: Void): Any? {
        try {
            val requestFormParams = HashMap<String, String>()
            requestFormParams["userGraph"] = userGraph

            // Logged at error level on every call, with the full userGraph in the message.
            Log.e("NetworkClient", "6 getPlottingInfo(" + url + ", " + userGraph + ")")
            val response = client.postFormWithClient(url, requestFormParams)
            val responseCode = response.code
            // For example, a 500 response reports server_error, and the session cookie is never
            // checked.
            if (responseCode != 200) {
                callback.onError(R.string.server_error, false)

                FirebaseCrashlytics.getInstance().recordException(Exception("Server error on plot: $responseCode"))
            } else if (!client.parseSessionCookie(response, URL(url))) {
                callback.onError(R.string.server_error, false)
            } else {

                val body = response.body
                val responseBody = body?.string()
                body?.close()
                if (responseBody == null || responseBody.isEmpty()) {
                    callback.onError(R.string.invalid_server_response, false)
                } else {
                    callback.onDataReceived(responseBody)
                }
            }
        } catch (e: IOException) {
            NetworkClient.logNetworkError(e, true)
            callback.onError(R.string.please_check_your_internet_connection_and_try_again, true)
        }

        return null
    }
}
