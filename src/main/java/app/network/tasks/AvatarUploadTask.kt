package app.network.tasks

import android.os.AsyncTask
import bolts.TaskCompletionSource
import com.dralaro.symbolablibrary.networking.NetworkClient
import com.dralaro.symbolablibrary.ui.views.Server
import java.io.IOException
import java.net.URL
import org.json.JSONException
import org.json.JSONObject

/**
 * An [AsyncTask] that can be used to upload a user's avatar
 * @param client The [NetworkClient] with which to perform the request
 * @param avatarBase64 The Base64 representation of the image to upload
 * @param stockId The ID of the stock photo selected by the user
 * @param callback An [TaskCompletionSource] which notifies if the upload succeeded or not
 */
class AvatarUploadTask(
    private val client: NetworkClient,
    private val avatarBase64: String?,
    private val stockId: Int,
    private val callback: TaskCompletionSource<Any>

) : AsyncTask<Void?, Void?, Void?>() {
    override fun doInBackground(vararg parameters: Void?): Void? {
        val url = Server.Production.url + "/api/user/updateUserAvatar"
        val parameters = mutableMapOf<String, String>()
        // A Base64 image takes precedence; the stock ID is sent only when no image is given, so
        // exactly one of the two fields is posted.
        if (avatarBase64 != null) {
            parameters["base64"] = avatarBase64
        } else {
            parameters["selectedStock"] = stockId.toString()
        }

        try {
            val response = client.postFormWithClient(url, parameters)
            // Success is reported only when the session cookie parses and the JSON "success" flag
            // is true; an IOException from the request or the body read is logged and passed to
            // the callback.
            if (client.parseSessionCookie(response, URL(url))) {
                val body = response.body
                if (body != null) {
                    val json = body.string()
                    body.close()
                    val jsonObject = JSONObject(json).getBoolean("success")
                    if (jsonObject) {
                        callback.setResult("Success")
                    } else {
                        callback.setError(Exception())
                    }
                }
            } else {
                callback.setError(Exception("Failed"))
            }
        } catch (exception: IOException) {
            NetworkClient.logNetworkError(exception, false)
            callback.setError(exception)
        } catch (exception: JSONException) {
            callback.setError(exception)
        }
        return null
    }
}
