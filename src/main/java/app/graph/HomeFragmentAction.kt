/*
 * Runs one of a fixed set of UI steps on a HomeFragment, chosen by the action code given at
 * construction, so one Runnable class can be posted for many tasks. Several steps send a script to
 * the input or graph WebView and pass a WebViewValueCallback whose own code decides how the reply
 * is handled, which chains these classes together. Codes 9 and 10 do no work themselves but post
 * codes 11 and 12 to the activity's UI thread. There is no range check, so code 12 and every other
 * value above 11 fall to the live-graph update in the else branch.
 */
package app.graph

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.view.View
import androidx.core.content.ContextCompat
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.fragments.HomeFragment
import app.install.ActivityUtils

class HomeFragmentAction(@JvmField val fragment: HomeFragment, @JvmField val action: Int) : Runnable {

    override fun run() {
        when (action) {
            0 -> {
                fragment.progressOverlay?.visibility = View.GONE
            }
            1 -> {
                // Until the input WebView is marked ready, only the spinner is hidden. Once it is
                // ready, the cached graph is cleared and the plot info is requested, and
                // WebViewValueCallback code 3 handles that reply.
                if (!fragment.isWebViewReady) {
                    fragment.hideSpinner()
                } else {
                    fragment.currentlyDisplayedGraph?.clearCache()
                    fragment.afterGraphUpdate(GraphStateCallback(fragment))
                    fragment.inputWebView?.evaluateJavascript("getPlotInfo();", WebViewValueCallback(fragment, 3))
                }
            }
            2 -> {
                // WebViewValueCallback code 1 handles the reply: it marks the graph live and loads
                // what the launching intent asks for.
                fragment.graphWebView?.evaluateJavascript("setup('', 0);", WebViewValueCallback(fragment, 1))
            }
            3 -> {
                fragment.runGraphScript("donePanning();")
            }
            4 -> {
                fragment.progressOverlay?.visibility = View.VISIBLE
            }
            5 -> {
                fragment.inputWebView?.evaluateJavascript("enableMagnifyingGlass();", WebViewValueCallback(fragment, 0))
            }
            6 -> {
                // Tint the floating button to match the current theme.
                val context = fragment.context
                if (context != null) {
                    // The first colour is the default; only when the uiMode night bits equal
                    // UI_MODE_NIGHT_YES is the second colour used.
                    var color = ContextCompat.getColor(context, 2131034257)
                    val isDarkTheme = (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                    if (!isDarkTheme) {
                        if (fragment.context != null) {
                            color = ContextCompat.getColor(context, 2131034257)
                        }
                    } else if (fragment.context != null) {
                        color = ContextCompat.getColor(context, 2131035017)
                    }
                    fragment.floatingButton?.backgroundTintList = ColorStateList.valueOf(color)
                }
            }
            7 -> {
                // The reply reaches WebViewValueCallback's else branch, which sets isWebViewReady,
                // the flag that code 1 here checks.
                fragment.inputWebView?.evaluateJavascript("setup('', 100);", WebViewValueCallback(fragment, 4))
            }
            8 -> {
                fragment.currentlyDisplayedGraph?.clearCache()
                fragment.afterGraphUpdate(GraphRefreshCallback(fragment))
            }
            9 -> {
                // The step runs only if an activity is found; with no activity, nothing is posted.
                ActivityUtils.findActivity(fragment)?.runOnUiThread(HomeFragmentAction(fragment, 11))
            }
            10 -> {
                ActivityUtils.findActivity(fragment)?.runOnUiThread(HomeFragmentAction(fragment, 12))
            }
            11 -> {
                fragment.evaluateJavascriptWithCallback(fragment.graphWebView, "resize();")
            }
            else -> {
                // Nothing happens until WebViewValueCallback code 1 has set isGraphLive. A
                // plotting string of length zero loads the blank graph; otherwise the string is
                // spliced into the script as the argument to updateGraph.
                if (fragment.isGraphLive) {
                    val graphJson = fragment.currentlyDisplayedGraph?.plottingInfo
                    if (graphJson != null && graphJson.length == 0) {
                        fragment.evaluateJavascriptWithCallback(fragment.graphWebView, "loadBlankGraph();")
                    } else {
                        fragment.runGraphScript("updateGraph(" + graphJson + ");")
                    }
                }
            }
        }
    }
}
