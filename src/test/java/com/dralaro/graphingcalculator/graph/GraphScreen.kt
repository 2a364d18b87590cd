package com.dralaro.graphingcalculator.graph

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import app.graph.GraphJsBridge
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.activities.MainActivity
import com.dralaro.graphingcalculator.fragments.HomeFragment
import org.json.JSONArray
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import standin.waitUntil

/** ShadowWebView that keeps every script the app evaluates with its callback, not just the last one. */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    /**
     * The callback is kept so the test can answer the script later; answered makes sure each call
     * is answered only once.
     */
    class Script(val source: String, val callback: ValueCallback<String>?) {
        var answered = false
    }

    val scripts = mutableListOf<Script>()

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        // Calling super keeps ShadowWebView's own record of the last script as well.
        super.evaluateJavascript(script, callback)
        scripts += Script(script, callback)
    }
}

/**
 * The graph screen as MainActivity hosts it on tab 0, with the test playing the stand-in pages: it
 * calls the JS bridge as a page would and answers the scripts the app evaluates.
 */
class GraphScreen(intent: Intent? = null) {
    val main: MainActivity = (if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
        else Robolectric.buildActivity(MainActivity::class.java, intent)).setup().get()
    val home: HomeFragment
    val app get() = GraphingCalculatorApp.instance

    init {
        // Idling first lets the pager attach the home fragment before it is read.
        idle()
        home = main.pagerAdapter!!.homeFragment!!
    }

    val graphPage: WebView get() = home.graphWebView!!
    val inputPage: WebView get() = home.inputWebView!!
    val tablePage: WebView get() = home.panelWebView!!

    /**
     * "Android" is the name the pages use to reach the bridge.
     */
    fun bridge(page: WebView) = shadowOf(page).getJavascriptInterface("Android") as GraphJsBridge

    fun scripts(page: WebView): List<String> = Shadow.extract<RecordingWebView>(page).scripts.map { it.source }

    /**
     * Matching "name(" counts only calls of that exact function, not functions whose names start
     * with it.
     */
    fun ran(page: WebView, function: String) = scripts(page).count { it.startsWith("$function(") }

    /** Answers the oldest unanswered call of [function] on [page] as the page would, with [value] (JSON). */
    fun answer(page: WebView, function: String, value: String?) {
        // The oldest call is answered first, so answers arrive in the order the app asked.
        val script = Shadow.extract<RecordingWebView>(page).scripts.firstOrNull { !it.answered && it.source.startsWith("$function(") }
            ?: fail("no unanswered $function(...) on the page; it ran ${scripts(page)}") as Nothing
        script.answered = true
        // A call without a callback is still marked answered, but nothing is delivered.
        script.callback?.onReceiveValue(value)
        // Idling runs whatever the answer sets off, such as the next script.
        idle()
    }

    /** Answers every unanswered call of [function] on [page] with [value]. */
    fun answerAll(page: WebView, function: String, value: String?) {
        // The condition is checked again after each answer, so calls the answers add are answered
        // too.
        while (Shadow.extract<RecordingWebView>(page).scripts.any { !it.answered && it.source.startsWith("$function(") }) answer(page, function, value)
    }

    /** Both pages report ready, as they do once loaded, and answer their setup. */
    fun pagesReady() {
        // The graph page reports ready before the expression page.
        bridge(graphPage).readyForGraph()
        idle()
        answer(graphPage, "setup", "true")
        bridge(inputPage).readyForInput()
        idle()
        answer(inputPage, "setup", "true")
    }

    /**
     * Types [functions] on the keypad: the expression page sends the graph's parts (so the graph has
     * unsaved changes) and its plot info, which the server stand-in turns into plotting info for
     * updateGraph, unless [plot] is false; waits for the plot unless [await] is false.
     */
    fun editGraph(functions: String, plot: Boolean = true, await: Boolean = plot) {
        home.insertInput(functions, 0, false)
        idle()
        // The app asks in this order: function list, then settings, then plot info. A "null" plot
        // info means nothing gets plotted.
        answer(inputPage, "getFunctionList", "[\"$functions\"]")
        answer(graphPage, "getSettings", SETTINGS)
        answer(inputPage, "getPlotInfo", if (plot) "{\"formulas\":[\"$functions\"]}" else "null")
        if (await) waitUntil("the plotting info") { home.currentlyDisplayedGraph!!.plottingInfo.contains(functions) && ran(graphPage, "updateGraph") > 0 }
    }

    /**
     * The functions the expression page lists after the scripts the app sent it, kept as the
     * stand-in page keeps them (a key goes to the end of the last function).
     */
    fun inputFunctions(): List<String> {
        val functions = mutableListOf<String>()
        for (script in scripts(inputPage)) {
            // This parses the first argument as JSON. For example, addToInput("x", 0); becomes
            // ["x", 0], which gives x.
            val first = { JSONArray("[" + script.substringAfter("(").substringBeforeLast(")") + "]").getString(0) }
            when {
                script == "loadBlankGraph();" -> functions.clear()
                // For example, "y=2x;y=x" becomes y=2x and y=x.
                script.startsWith("loadGraphFromFunctions(") -> { functions.clear(); functions += first().split(";") }
                script.startsWith("addToInput(") -> if (functions.isEmpty()) functions += first() else functions[functions.lastIndex] += first()
            }
        }
        return functions
    }

    /** Answers an edit's calls as the pages would, from the functions the expression page lists now; waits for the plot. */
    fun answerEdit() {
        val functions = JSONArray(inputFunctions()).toString()
        // The count is taken before answering, so the wait below can see a new updateGraph.
        val plotted = ran(graphPage, "updateGraph")
        answer(inputPage, "getFunctionList", functions)
        answer(graphPage, "getSettings", SETTINGS)
        answer(inputPage, "getPlotInfo", "{\"formulas\":$functions}")
        waitUntil("the plotting info") { ran(graphPage, "updateGraph") > plotted }
    }

    /** Answers the two parts of the graph JSON that a save (or another collect) asks the pages for. */
    fun sendGraphParts(functions: String) {
        answer(inputPage, "getFunctionList", "[\"$functions\"]")
        answer(graphPage, "getSettings", SETTINGS)
    }

    fun click(id: Int) {
        home.requireView().findViewById<View>(id).performClick()
        idle()
    }

    /** Opens the floating toolbar and taps one of its menu items. */
    fun menu(itemId: Int) {
        click(R.id.home_floating_button)
        home.floatingToolbar!!.findViewById<View>(itemId).performClick()
        idle()
    }

    companion object {
        /**
         * The viewport runs from -10 to 10 on both axes.
         */
        const val SETTINGS = "{\"viewport\":{\"xmin\":-10,\"xmax\":10,\"ymin\":-10,\"ymax\":10}}"

        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        /** The dialog on top, or null. */
        fun dialog(): AlertDialog? = (ShadowDialog.getLatestDialog() as Dialog?)?.takeIf { it.isShowing } as? AlertDialog

        /**
         * If no dialog is showing, toString of null gives "null".
         */
        fun dialogMessage(): String = dialog()?.findViewById<android.widget.TextView>(android.R.id.message)?.text.toString()

        /** Presses one of the top dialog's buttons (AlertDialog.BUTTON_POSITIVE, NEGATIVE or NEUTRAL). */
        fun press(button: Int) {
            (dialog() ?: fail("no dialog is showing") as Nothing).getButton(button).performClick()
            idle()
        }
    }
}
