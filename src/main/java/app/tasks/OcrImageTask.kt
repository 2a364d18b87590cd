/*
 * Runs on an AsyncTask background thread. It decodes the captured image bytes into a bitmap, crops
 * and encodes it through Camera_activity, and hands the result to a LatexUploadTask on the network
 * client's important executor. A decode or encode exception is logged, reported and passed to the
 * activity's capture error handler, and the task ends without touching the counter.
 */
package app.tasks

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.util.Log
import app.network.tasks.LatexUploadTask
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.activities.Camera_activity
import com.dralaro.symbolablibrary.networking.NetworkClient
import com.dralaro.symbolablibrary.ui.views.Server

class OcrImageTask(val activity: Camera_activity, val imageBytes: ByteArray) : AsyncTask<Void, Void, Void?>() {

    override fun doInBackground(vararg params: Void): Void? {
        val stream = try {
            Camera_activity.logMemory()
            val bitmap: Bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            Camera_activity.cropAndEncode(activity, bitmap)
        } catch (e: Exception) {
            Log.e(Camera_activity.TAG, "Error reading bitmap", e)
            FirebaseCrashlytics.getInstance().recordException(e)
            activity.handleCaptureError()
            return null
        }

        activity.incrementalOcrCount += 1L
        // The counter stays within 0 to 4999: 4999 plus one is 5000, which is stored as 0.
        activity.incrementalOcrCount = activity.incrementalOcrCount % 5000

        val delegate = activity.scanner
        // With a null scanner or a null encoded stream the upload is skipped, but the advanced
        // counter is still saved below.
        if (delegate != null && stream != null) {
            val apiProvider = GraphingCalculatorApp.instance.networkClient
            val sessionId = activity.sessionId
            val count = activity.incrementalOcrCount
            val client = apiProvider as NetworkClient
            val url = Server.OcrProduction.url
            LatexUploadTask(client, url, sessionId, count, stream, delegate).executeOnExecutor(client.importantExecutor.executor)
        }

        activity.persistence.setLongPreference(activity.incrementalOcrCount, "IncrementalOcrCount")
        return null
    }
}
