/*
 * Posts one camera event to targetServer plus "/logCamera" and records the outcome in Crashlytics.
 * There is no callback, so callers learn nothing about success or failure. IOExceptions go to the
 * shared network error log, while NullPointerExceptions are logged with device and request context
 * and recorded as Crashlytics exceptions.
 */
package app.network.tasks

import android.app.Application
import android.os.AsyncTask
import logging.CrashlyticsLogger
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.symbolablibrary.networking.NetworkClient
import java.io.IOException
import java.net.URL
import java.util.HashMap
import java.util.Locale

class LogCameraEventTask(private val targetServer: String, private val client: NetworkClient, private val elapsedTime: Long, private val cameraSessionId: String, private val action: String, private val info: String) : AsyncTask<Void, Void, Void>() {

    override fun doInBackground(vararg parameters: Void): Void? {

        val server = targetServer
        val url = "$server/logCamera"

        val userId = client.application.userAccountModel.connectedId

        // Formatting with Locale.US and %d keeps the digits ASCII with no grouping. For example,
        // 1500 is sent as "1500" whatever the device locale.
        val elapsedTimeString = String.format(Locale.US, "%d", elapsedTime);

        var postParams = HashMap<String, String>();
        postParams["cameraSessionId"] = cameraSessionId;
        postParams["action"] = action;
        postParams["info"] = info;
        postParams["connected"] = userId
        postParams["language"] = client.languageCode
        postParams["elapsed"] = elapsedTimeString;


        try {
            val response = client.postFormWithClient(url, postParams)
            val code = response.code;
            // The status code is logged before the cookie is parsed, so the log line is written
            // even if parsing throws.
            CrashlyticsLogger.log(FirebaseCrashlytics.getInstance(), 4, "NetworkClient", "Logging camera event. CameraSessionID: ${cameraSessionId}, action: ${action}, info: ${info}, elapsed time: ${elapsedTime}, response code: ${code}")
            client.parseSessionCookie(response, URL(url))
        } catch (e: IOException) {
            NetworkClient.logNetworkError(e, false)
        } catch (e: NullPointerException) {
            val context = client.application as Application?
            val locale = context?.resources?.configuration?.locales?.get(0)
            CrashlyticsLogger.log(FirebaseCrashlytics.getInstance(), 6, "NetworkClient", "Logging camera event fail with NPE. CameraSessionID: ${cameraSessionId}, action: ${action}, info: ${info}, elapsed time: ${elapsedTime}, targetServer: ${targetServer}, language: ${client.languageCode}, device local: ${locale}")
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        return null
    }
}
