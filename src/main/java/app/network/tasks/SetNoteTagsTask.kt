/*
 * Sends a note's full tag set plus the removed and added tags to /api/notebook/setNoteTags. It
 * settles the bolts TaskCompletionSource with an error when the cookie parse fails or an
 * IOException occurs, and with an empty result otherwise. The status code is not checked; only
 * parseSessionCookie decides acceptance.
 */
package app.network.tasks

import android.os.AsyncTask
import bolts.TaskCompletionSource
import com.dralaro.symbolablibrary.networking.NetworkClient
import com.dralaro.symbolablibrary.ui.ApplicationBase
import java.io.IOException
import java.net.URL
import java.util.HashMap

class SetNoteTagsTask(private val client: NetworkClient, private val problem: String?, private val dralaroQuestion: String?, private val tags: Set<String>, private val removedTags: Set<String>, private val addedTags: Set<String>, private val callback: TaskCompletionSource<Any?>) : AsyncTask<Void, Void, Void>() {


    override fun doInBackground(vararg parameters: Void): Void? {

        val application = client.application
        val server = (application as ApplicationBase).server
        val url: String = server.url + "/api/notebook/setNoteTags"

        val postParams = HashMap<String, String>()

        // A null problem or dralaroQuestion is left out of the form entirely.
        problem?.apply {
            postParams["problem"] = problem
        }

        dralaroQuestion?.apply {
            postParams["dralaro_question"] = dralaroQuestion
        }

        postParams["isMobile"] = "1"
        // Sets are joined with commas and no spaces, so {"a","b"} becomes "a,b" and an empty set
        // becomes "".
        postParams["tags"] = tags.joinToString(",")
        postParams["removed"] = removedTags.joinToString(",")
        postParams["added"] = addedTags.joinToString(",")

        try {

            val response = client.postFormWithClient(url, postParams)

            if (!client.parseSessionCookie(response, URL(url))) {
                callback.setError(Exception("Failed to set tags"))
                return null
            }
        } catch (e: IOException) {
            NetworkClient.logNetworkError(e, false)
            callback.setError(e)
            return null
        }

        // The result value carries no data; only the completion signals success.
        callback.setResult("");

        return null
    }
}
