/*
 * Posts a note's favorite flag to /api/notebook/updateNoteFavorite and reports only failures,
 * through onFavoriteFailed when the cookie parse fails or an IOException occurs. A successful
 * update produces no callback, and the status code is not checked.
 */
package app.network.tasks

import android.os.AsyncTask
import com.dralaro.symbolablibrary.networking.NetworkClient
import com.dralaro.symbolablibrary.ui.ApplicationBase
import app.notebook.FavoriteToggleCallback
import java.io.IOException
import java.net.URL
import java.util.HashMap

/**
 * Sends the favorite flag for a note named by problem, dralaroQuestion or both; null ones are
 * left out.
 */
class UpdateNoteFavoriteTask(private val client: NetworkClient, private val problem: String?, private val dralaroQuestion: String?, private val favorite: Boolean, private val callback: FavoriteToggleCallback) : AsyncTask<Void, Void, Void>() {


    override fun doInBackground(vararg parameters: Void): Void? {

        val application = client.application
        val server = (application as ApplicationBase).server
        val url: String = server.url + "/api/notebook/updateNoteFavorite"

        val postParams = HashMap<String, String>()

        problem?.apply {
            postParams["problem"] = problem
        }

        dralaroQuestion?.apply {
            postParams["dralaro_question"] = dralaroQuestion
        }

        // This endpoint takes "1" for isMobile, whereas saveGraph is sent "true".
        postParams["isMobile"] = "1"
        // The flag is encoded as a digit: true sends "1" and false sends "0".
        postParams["val"] = if (!favorite) "0" else "1"

        try {

            val response = client.postFormWithClient(url, postParams)

            // Success is judged only by parseSessionCookie, not by the response body.
            if (!client.parseSessionCookie(response, URL(url))) {
                callback.onFavoriteFailed()
            }
        } catch (e: IOException) {
            NetworkClient.logNetworkError(e, false)
            callback.onFavoriteFailed()
        }

        return null
    }
}
