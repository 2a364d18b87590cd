/*
 * Posts a graph's id and JSON to /api/notebook/saveGraph and then validates the response step by
 * step: status 200, cookie parse, a non-null body, the server message key, and a graph object
 * containing an id. The first failing step decides which string resource is shown. On success the
 * application's onGraphSaved runs and the graph is reloaded by the id the server returned. The
 * JSON keys come from client.responseKey, graphKey and idKey. An IOException or JSONException is
 * shown as its message text.
 */
package app.network.tasks

import android.os.AsyncTask
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.networking.NetworkClient
import com.dralaro.symbolablibrary.ui.ApplicationBase
import app.graphing.ui.MultiRoleHolder
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.URL
import java.util.HashMap

class SaveGraphTask(private val client: NetworkClient, private val graphId: String, private val graphJson: String, private val callback: MultiRoleHolder) : AsyncTask<Void, Void, Void>() {

    override fun doInBackground(vararg parameters: Void): Void? {

        val application = client.application
        val server = (application as ApplicationBase).server
        val url: String = server.url + "/api/notebook/saveGraph"

        val postParams = HashMap<String, String>()
        postParams["graphId"] = graphId
        postParams["graphJson"] = graphJson
        postParams["isMobile"] = "true"

        try {

            val response = client.postFormWithClient(url, postParams)

            // A non-200 status short-circuits, so parseSessionCookie is never called for it.
            if (response.code != 200) {
                callback.showStringResource(R.string.server_error)
            } else if (!client.parseSessionCookie(response, URL(url))) {
                callback.showStringResource(R.string.server_error)
            } else {

                val body = response.body
                var responseString: String? = null
                if (body != null) {
                    responseString = body.string()
                    body.close()
                }

                if (responseString == null) {
                    callback.showStringResource(R.string.invalid_server_response)
                } else {
                    val json = JSONObject(responseString)

                    // A response message means the save was answered with text instead of a graph.
                    // Returning early skips onGraphSaved.
                    if (json.has(client.responseKey)) {
                        val message = json.getString(client.responseKey)
                        // The match is case-insensitive; "Please Upgrade" lowercases to "please
                        // upgrade" and is shown with the true flag.
                        if (message.lowercase().contains("upgrade")) {
                            callback.showMessage(message, true)
                        } else {
                            callback.showMessage(message, false)
                        }
                        return null
                    }
                    if (!json.has(client.graphKey)) {
                        callback.showStringResource(R.string.invalid_server_response)
                    } else {
                        val graph = json.getJSONObject(client.graphKey)
                        if (!graph.has(client.idKey)) {
                            callback.showStringResource(R.string.invalid_server_response)
                        } else {
                            // The server's id is used for reloading rather than graphId, since the
                            // two may differ.
                            val serverGraphId = graph.getString(client.idKey)

                            (application as ApplicationBase).onGraphSaved()

                            callback.loadGraphById(serverGraphId)
                        }
                    }
                }
            }
        } catch (e: IOException) {
            NetworkClient.logNetworkError(e, false)
            // The text falls back from localizedMessage to message to toString, so showMessage
            // always receives a non-null String.
            callback.showMessage(e.localizedMessage
                    ?: e.message ?: e.toString(), false)
        } catch (e: JSONException) {
            e.printStackTrace()
            callback.showMessage(e.localizedMessage
                    ?: e.message ?: e.toString(), false)
        }

        return null
    }
}
