package app.network.tasks

import android.os.AsyncTask
import com.dralaro.symbolablibrary.models.UserAccountModel
import com.dralaro.symbolablibrary.networking.LogActivityTypes
import com.dralaro.symbolablibrary.networking.NetworkClient
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.views.Server
import java.io.IOException
import java.net.URL
import java.util.HashMap

/**
 * The detailed log is a general logging system with several fields to allow for categorized
 * and detailed data analysis.  It consists at a minimum of the query and the type of query which
 * was used, but can contain much more detail if necessary.
 */
class DetailedLogTask(
    private val client: NetworkClient,
    private val queryString: String?,
    private val responseTimeMs: Long,
    private val type: LogActivityTypes,
    private val info1: String?,
    private val info2: String?,
    private val subject: String?,
    private val topic: String?,
    private val subtopic: String?,
    private val offline: Boolean,
    private val cached: Boolean
) : AsyncTask<Void, Void, Void>() {

    override fun doInBackground(vararg params: Void): Void? {
        val hostname = Server.Production.url + "/detailedLog"
        val params = HashMap<String, String?>()
        // Needs the client's application to be an ApplicationBase whose account model is a
        // UserAccountModel, or the cast throws.
        params["connected"] = ((client.application as ApplicationBase).userAccountModel as UserAccountModel).connectedId
        // Null text fields go out as empty strings, so the server always receives every key.
        params["query"] = queryString ?: ""
        params["responseTimeMs"] = responseTimeMs.toString()
        params["language"] = client.languageCode
        params["type"] = type.name
        params["info1"] = if (info1 != null) info1 else ""
        params["info2"] = if (info2 != null) info2 else ""
        params["subject"] = if (subject != null) subject else ""
        params["topic"] = if (topic != null) topic else ""
        params["subtopic"] = if (subtopic != null) subtopic else ""
        // offline and cached are left out when false rather than sent as "false".
        if(offline) { params["offline"] = "true" }
        if(cached) { params["cached"] = "true" }
        type.toString()
        try {
            val response = client.postFormWithClient(hostname, params)
            response.use {
                // The cookie parse result is ignored; the log is best effort, and failures are only
                // logged locally.
                client.parseSessionCookie(it, URL(hostname))
            }

        } catch (e: IOException) {
            NetworkClient.logNetworkError(e, false)
        }
        return null
    }
}
