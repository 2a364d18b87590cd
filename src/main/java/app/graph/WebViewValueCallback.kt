/*
 * Receives the string result of a script run in one of HomeFragment's WebViews and acts on it
 * according to the action code, so one ValueCallback class serves several scripts. The caller
 * passes the code that matches its script: graph setup uses 1, the selected-latex query 2, the
 * plot-info request 3, and the input WebView setup 4, which falls to the else branch. Code 0
 * ignores the reply. Several branches start further script calls or tasks, which continues the
 * chain through the other callback classes.
 */
package app.graph

import android.content.Intent
import android.webkit.ValueCallback
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.fragments.HomeFragment
import bolts.Task
import app.crop.CropUtils
import logging.CrashlyticsLogger
import app.install.ActivityUtils
import kotlin.math.roundToInt
import org.json.JSONObject

class WebViewValueCallback(@JvmField val fragment: HomeFragment, @JvmField val action: Int) : ValueCallback<String> {

    override fun onReceiveValue(result: String?) {
        when (action) {
            0 -> {
            }
            1 -> {
                // The graph page is set up; load whatever the launching intent asks for.
                fragment.isGraphLive = true
                val currentActivity = ActivityUtils.findActivity(fragment)
                var functions: String? = null
                val intents: Intent? = currentActivity?.intent
                if (intents != null) {
                    // Sources are tried in a fixed order: a shared graph ID with its UDID, then a
                    // FUNCTIONS extra, then the intent's data URI, then the currently displayed
                    // graph, and last a blank graph. Each extra is removed once read, so a later
                    // setup on the same intent does not load it again.
                    if (intents.hasExtra("GRAPH_REMOTE_ID") && intents.hasExtra("UDID")) {
                        val stringExtra1 = intents.getStringExtra("GRAPH_REMOTE_ID")
                        intents.removeExtra("GRAPH_REMOTE_ID")
                        val stringExtra2 = intents.getStringExtra("UDID")
                        intents.removeExtra("UDID")
                        fragment.initializeSharedGraph(stringExtra1, stringExtra2)
                    } else {
                        val hasFunctions = intents.hasExtra("FUNCTIONS")
                        val logTag = fragment.logTag
                        if (hasFunctions) {
                            // A null FUNCTIONS value becomes an empty string; that string is then
                            // logged, stored as pendingFunctions and queued.
                            val stringExtra3 = intents.getStringExtra("FUNCTIONS") ?: ""
                            val instance = FirebaseCrashlytics.getInstance()
                            CrashlyticsLogger.log(instance, 4, logTag,
                                "Parsing functions from Calcora direct intent call: functions=" + stringExtra3)
                            fragment.pendingFunctions = stringExtra3
                            intents.removeExtra("FUNCTIONS")
                            val graph = fragment.currentlyDisplayedGraph
                            // If the current graph is dirty, it is flagged for backup before the
                            // new functions are queued.
                            if (graph != null && graph.isDirty) {
                                fragment.shouldBackup = true
                            }
                            fragment.queueVariables(stringExtra3)
                        } else if (intents.data != null) {
                            val uri = intents.data
                            if (uri != null) {
                                // functions stays null when the URI has no functions query
                                // parameter, and that null is passed to queueVariables.
                                functions = uri.getQueryParameter("functions")
                            }
                            val instance = FirebaseCrashlytics.getInstance()
                            CrashlyticsLogger.log(instance, 4, logTag,
                                "Parsing functions from " + uri + ": functions=" + functions)
                            fragment.queueVariables(functions)
                        } else if (fragment.currentlyDisplayedGraph?.isBlankGraph == false) {
                            // The graph HomeFragment restored at its start is drawn.
                            fragment.refreshGraph()
                        } else {
                            val task = fragment.evaluateJavascriptWithCallback(fragment.graphWebView, "loadBlankGraph();")
                            val executor = Task.UI_THREAD_EXECUTOR
                            // When the blank-graph script finishes, GraphEventCallback code 2 runs
                            // on the UI thread executor.
                            CropUtils.addContinuation(task, executor, GraphEventCallback(fragment, 2))
                        }
                    }
                } else {
                    // With no activity, or no intent on it, the equation is cleared instead.
                    fragment.clearEquation()
                }
            }
            2 -> {
                // The result is a JSON array of the selected latex and its index.
                val gsonArray = Gson().fromJson(result, Array<Any?>::class.java) as Array<Any?>
                // Gson reads JSON numbers as Double, hence the cast and the rounding; for example,
                // 2.0 becomes index 2. A reply that does not have exactly two entries, or that has
                // a negative index, is ignored.
                if (gsonArray.size == 2) {
                    val latex = gsonArray[0] as String
                    val index = (gsonArray[1] as Double).roundToInt()
                    if (index >= 0) {
                        // The latex goes in as a quoted, escaped script string.
                        val function = "toggleTable(" + JSONObject.quote(latex) + ", " + index + ");"
                        // Once the toggleTable script has run, GraphLoadAction receives the latex.
                        fragment.evaluateJavascriptWithCallback(fragment.graphWebView, function)
                            .continueWith(GraphLoadAction(latex, fragment))
                    }
                }
            }
            3 -> {
                // The reply is used only when it is non-empty and is not the script results "null"
                // or "false"; otherwise the spinner is hidden.
                if (result != null && result.length != 0 && result != "null" && result != "false") {
                    val currentActivityRes1 = ActivityUtils.findActivity(fragment)
                    val resIntent = currentActivityRes1?.intent
                    val originExtra = resIntent?.getStringExtra("ORIGIN_STRING")
                    val sourcePage: String
                    // An ORIGIN_STRING extra becomes the share source page and is removed after
                    // use. Without it, the source is "graphing" and shareSourcePage keeps its
                    // current value.
                    if (originExtra != null) {
                        fragment.shareSourcePage = originExtra
                        sourcePage = originExtra
                    } else {
                        sourcePage = "graphing"
                    }
                    ActivityUtils.findActivity(fragment)?.intent?.removeExtra("ORIGIN_STRING")
                    val noteDataFinder = GraphingCalculatorApp.instance.noteDataFinder
                    // plotRequest is incremented before it is passed to NoteDataCallback, so each
                    // request carries a new number.
                    noteDataFinder.findData(result, sourcePage, NoteDataCallback(fragment, ++fragment.plotRequest))
                } else {
                    fragment.hideSpinner()
                }
            }
            else -> {
                // The ready flag is set before clearEquation and listLoadedGraph run;
                // HomeFragmentAction code 1 checks this flag.
                fragment.isWebViewReady = true
                fragment.clearEquation()
                fragment.listLoadedGraph()
            }
        }
    }
}
