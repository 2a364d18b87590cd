/*
 * Posts form parameters to a URL on an AsyncTask background thread and turns every outcome into a
 * callback.showMessage call. A response is accepted only when parseSessionCookie approves it, and
 * its body text then goes through parseAndDeliver. Error messages are localized strings read from
 * callback.host, which must be an Activity. showMessage is therefore invoked on the background
 * thread, not the UI thread.
 */
package app.network.tasks

import android.app.Activity
import android.os.AsyncTask
import app.wrapper.GestureHolder
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.networking.NetworkClient
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.URL
import java.util.HashMap

class FetchJsonTask(private val client: NetworkClient, private val url: String, private val params: HashMap<String, String>, private val callback: GestureHolder) : AsyncTask<Void, Void, Void>() {

    override fun doInBackground(vararg parameters: Void): Void? {
        val url = url
        var data = params

        try {
            val response = client.postFormWithClient(url, data)
            if (!client.parseSessionCookie(response, URL(url))) {
                callback.showMessage((callback.host as Activity).resources.getString(R.string.invalid_server_response))
                return null
            }

            val body = response.body
            // A null body produces no callback at all.
            if (body != null) {

                val responseString = body.string()
                body.close()

                // The body is read fully and closed before parsing, so parseAndDeliver works only
                // on a String.
                parseAndDeliver(responseString, callback)
            }
        } catch (e: IOException) {
            NetworkClient.logNetworkError(e, false)
            callback.showMessage((callback.host as Activity).resources.getString(R.string.please_check_your_internet_connection_and_try_again))
        }

        return null
    }

    companion object {

        /**
         * This is a companion function so already-fetched text can be delivered without running a
         * task.
         */
        fun parseAndDeliver(response: String?, callback: GestureHolder) {

            if (response == null) {
                callback.showMessage((callback.host as Activity).resources.getString(R.string.invalid_server_response))
                return
            }


            try {
                val json = JSONObject(response)
                // An "alert" key means the server sent a message for the user, and only that text
                // is shown.
                if (json.has("alert")) {
                    val alert = json.getString("alert")
                    callback.showMessage(alert)
                    return
                }

                // Otherwise the whole object is re-serialized compactly. For example, a body of {
                // "a" : 1 } is shown as {"a":1}.
                val str = json.toString()
                callback.showMessage(str)


            } catch (e: JSONException) {
                e.printStackTrace()
                callback.showMessage((callback.host as Activity).resources.getString(R.string.invalid_server_response))
            }

        }
    }
}
