/*
 * Reports a cached plot query to /logCachedPlotDataMobile with user id, language, query and
 * cached=true. The listener receives onSuccess for HTTP 200 and onFailure for any other status or
 * an IOException.
 */
package app.network.tasks

import android.os.AsyncTask
import com.dralaro.symbolablibrary.models.CachedStepsResponse
import com.dralaro.symbolablibrary.networking.NetworkClient
import com.dralaro.symbolablibrary.ui.ApplicationBase
import java.io.IOException
import java.net.URL
import java.util.HashMap

class LogCachedPlotTask(private val client: NetworkClient, private val query: String, private val offline: Boolean, private val listener: CachedStepsResponse) : AsyncTask<Void, Void, Void>() {

    override fun doInBackground(vararg parameters: Void): Void? {

        val application = client.application
        val server = (application as ApplicationBase).server
        val url: String =  server.url + "/logCachedPlotDataMobile"

        val userId = client.application.userAccountModel.connectedId

        val postParams = HashMap<String, String>()
        postParams["connected"] = userId
        postParams["language"] = client.languageCode
        postParams["query"] = query
        postParams["cached"] = "true"
        // The offline flag is sent only when true; it is omitted rather than sent as "false".
        if (offline) {
            postParams["offline"] = "true"
        }

        try {

            val response = client.postFormWithClient(url, postParams)

            // The cookie parse result is ignored here, so only the status code decides which
            // listener method runs.
            client.parseSessionCookie(response, URL(url))

            if (response.code == 200) {
                listener.onSuccess()
            } else {
                listener.onFailure()
            }
        } catch (e: IOException) {
            NetworkClient.logNetworkError(e, false)
            listener.onFailure()
        }

        return null
    }
}
