/*
 * Relays each console message from a WebView to the Crashlytics logger under the fragment's log
 * tag, formatted as tag, source and line, e.g. "graph console [main.js:42]: boom".
 */
package app.graph

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import logging.CrashlyticsLogger
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.graphingcalculator.fragments.HomeFragment

class ConsoleLogClient(
    private val tag: String,
    private val fragment: HomeFragment
) : WebChromeClient() {

    override fun onConsoleMessage(message: ConsoleMessage): Boolean {
        val source = message.sourceId()
        val line = message.lineNumber()
        val msg = message.message()
        val formatted = "$tag console [$source:$line]: $msg"
        val crashlytics = FirebaseCrashlytics.getInstance()
        CrashlyticsLogger.log(crashlytics, 4, fragment.logTag, formatted)
        // Returning false leaves the message unhandled, so the WebView's default console handling
        // still runs.
        return false
    }
}
