/*
 * Posts the given form parameters to url in the background and sends either the response text or
 * an error string resource to a NoteDataResponse. Checks run in order: a missing body or the
 * literal "null" gives null_steps_response, empty text is delivered as data, and text failing
 * isValidJson gives invalid_server_response. Neither the status code nor the session cookie is
 * checked.
 */
package app.network.tasks

import android.os.AsyncTask
import android.util.Log
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.models.NoteDataResponse
import com.dralaro.symbolablibrary.networking.NetworkClient
import java.io.IOException
import java.util.HashMap

internal class StepsFetchTask(
    private val client: NetworkClient, private val url: String,
    private val params: HashMap<String, String>, private val callback: NoteDataResponse
) : AsyncTask<Void, Void, Any?>() {

    override fun doInBackground(vararg parameters: Void): Any? {
        try {
            val response = client.postFormWithClient(url, params)
            val responseBody = response.body
            val jsonResults = responseBody?.string()
            responseBody?.close()
            if (jsonResults == null || jsonResults == "null") {
                Log.w("NetworkClient", "Null response for steps.")
                val error = R.string.null_steps_response
                callback.onError(error, false)
                return null
            }
            if (jsonResults.isEmpty()) {
                // Empty text skips the JSON check and still counts as received data.
                callback.onDataReceived(jsonResults)
                return null
            }
            if (!client.isValidJson(jsonResults)) {
                val error = R.string.invalid_server_response
                callback.onError(error, false)
                return null
            }
            callback.onDataReceived(jsonResults)
        } catch (e: IOException) {
            // The exception is not logged here, and this is the only path that passes true to
            // onError.
            val error = R.string.please_check_your_internet_connection_and_try_again
            callback.onError(error, true)
        }
        return null
    }
}
