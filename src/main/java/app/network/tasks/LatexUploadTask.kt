/*
 * Uploads one camera frame as a JPEG to the OCR endpoint and routes the outcome to a
 * ScanResultListener from the background thread. The constructor captures the language and a start
 * time, and doInBackground builds a multipart POST, runs it synchronously and then takes one of
 * several exits. A 200 response with a parsed session cookie is read as JSON into an OCRResult,
 * leading to onScanResult or onOcrResult. A non-200 response, failed cookie parse, empty body, bad
 * JSON or IOException leads to onOcrNetworkError, and each of those paths except the rejected
 * cookie also posts an OCR event.
 */
package app.network.tasks

import android.os.AsyncTask
import android.util.Log
import camera.scan.ScanResultListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.dralaro.symbolablibrary.models.OCRResult
import com.dralaro.symbolablibrary.networking.NetworkClient
import logging.CrashlyticsLogger
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

/**
 * This AsyncTask takes the camera session id and the image output stream,
 * and it sends it to the OCR server.
 * It reports the OCR result, or the failure, to the listener.
 */
class LatexUploadTask(
    private val client: NetworkClient,
    private val urlBase: String,
    private val cameraSessionId: String,
    private val frameIndex: Long,
    private val imageStream: ByteArrayOutputStream,
    private val callback: ScanResultListener
) : AsyncTask<Void, Void, Void>() {

    /**
     * Field initializers run in the constructor, so both values come from the creating thread when
     * the task is built, not when it runs.
     */
    private val language: String = client.languageCode
    /**
     * Timings below are measured from here, so networkTime also counts any time the task waited in
     * the executor before starting.
     */
    private val startedAt: Long = System.currentTimeMillis()

    override fun doInBackground(vararg params: Void): Void? {
        // With urlBase B, session id s1 and language en, this gives
        // "B/api/getLatex?mode=&sessionid=s1&language=en", with the mode parameter left empty.
        val urlString = String.format(Locale.US, "%s/api/getLatex?mode=%s&sessionid=%s&language=%s", urlBase, "", cameraSessionId, this.language)
        val serverUrl: URL

        try {
            // A MalformedURLException is an IOException and lands in the IOException handler
            // below. The uploaded part is named from the frame index padded to four digits, so
            // frame 7 becomes "0007.jpg" and frame 12345 becomes "12345.jpg".
            serverUrl = URL(urlString)
            // Open a connection to the server and POST the image.
            val request = Request.Builder()
                    .url(serverUrl)
                    .post(MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("data", String.format(Locale.US, "%04d.jpg", this.frameIndex),
                                    this.imageStream.toByteArray().toRequestBody(
                                            NetworkClient.jpegMediaType)).build()).build()

            // execute() blocks this background thread; a timeout from the short-timeout client
            // surfaces as an IOException.
            val response = client.shortTimeoutHttpClient.newCall(request).execute()
            // This is the time since construction and is reused for every event posted after the
            // response arrives.
            val networkTime = System.currentTimeMillis() - startedAt
            CrashlyticsLogger.log(FirebaseCrashlytics.getInstance(), Log.INFO, "NetworkClient", "Result from getLatex: " + response.code + ", in " + networkTime + "ms")

            // Check whether the post was successful.
            if (response.code == HttpURLConnection.HTTP_OK && client.parseSessionCookie(response, serverUrl)) {
                // Pull the response string, containing the latex from the body.
                val result = response.body?.let { res: ResponseBody ->
                    val res1 = res.string()
                    res.close()
                    res1
                }
                // The val is assigned only inside the try; the compiler accepts the later reads
                // because the catch always returns.
                val ocrResult1: OCRResult?

                if (result == null) {
                    callback.onOcrNetworkError()
                    // The listener is told before the event is posted.
                    client.postOcrEvent(networkTime, this.cameraSessionId, "Image send failure", "null result string")
                    return null
                }
                // Try to parse the JSON.
                try {
                    // Gson returns null rather than throwing for an empty body, so "" reaches the
                    // null check below.
                    ocrResult1 = Gson().fromJson(result, OCRResult::class.java)
                    if (ocrResult1 == null) {
                        callback.onOcrNetworkError()
                        client.postOcrEvent(networkTime, this.cameraSessionId, "Image send failure", "null JSON string")
                        return null
                    }
                } catch (e: JsonSyntaxException) {
                    // Report the error to Crashlytics and to the OCR event log.
                    e.printStackTrace()
                    CrashlyticsLogger.log(FirebaseCrashlytics.getInstance(), Log.INFO, "NetworkClient", "JSON parse failure! ---- response: $result")
                    FirebaseCrashlytics.getInstance().recordException(e)
                    client.postOcrEvent(networkTime, this.cameraSessionId, "Image send failure", "Unreadable JSON string $result")
                    callback.onOcrNetworkError()
                    return null
                }

                // Both conditions are needed: a result flagged as success but with no latex goes
                // to the else branch and is reported through onOcrResult.
                if (ocrResult1.isSuccess && ocrResult1.latex != null) {
                    // The property is read again here, and the check above has already ruled out
                    // null.
                    val latex = ocrResult1.latex!!
                    CrashlyticsLogger.log(FirebaseCrashlytics.getInstance(), Log.INFO, "NetworkClient", "Successfully parsed latex: $latex")
                    callback.onScanResult(latex)
                    return null
                } else {
                    // No latex was recognized; pass the error and the user message on.
                    val errorMessage = ocrResult1.error
                    val userMessage = ocrResult1.userMessage
                    val userMessageCount = ocrResult1.userMessageCount
                    CrashlyticsLogger.log(FirebaseCrashlytics.getInstance(), Log.INFO, "NetworkClient", "Failed to parse latex! User message: $userMessage (count $userMessageCount), error: $errorMessage")
                    // Either argument may be null; the listener receives them as the server sent
                    // them.
                    callback.onOcrResult(errorMessage, userMessage)
                    return null
                }
            }

            // Post an unsuccessful error message if we reach this point.
            val errorMessageToServer = String.format(Locale.US, "Server response was %d", response.code)
            // This is reached on a non-200 status or when the session cookie is not accepted, so a
            // 200 with a rejected cookie posts "Server response was 200", and 503 posts "Server
            // response was 503".
            client.postOcrEvent(networkTime, this.cameraSessionId, "Image send failure", errorMessageToServer)
            callback.onOcrNetworkError()
        } catch (e: IOException) {
            NetworkClient.logNetworkError(e, true)
            val ioExceptionTime = System.currentTimeMillis() - startedAt
            // This prefers the localized message, then the plain message, then the exception's
            // string form.
            val errorMessage = e.localizedMessage ?: (e.message ?: e.toString())
            client.postOcrEvent(ioExceptionTime, this.cameraSessionId, "Image send failure", errorMessage)
            callback.onOcrNetworkError()
        } catch (e: NullPointerException) {
            // This handler writes the session id and base URL to Crashlytics, and no listener
            // method or OCR event follows it.
            CrashlyticsLogger.log(FirebaseCrashlytics.getInstance(), Log.ERROR, "NetworkClient", "analyzeImgFromServer event fail with NPE. cameraSessionId: " + this.cameraSessionId + ", urlBase: " + this.urlBase)
        }

        return null
    }
}
