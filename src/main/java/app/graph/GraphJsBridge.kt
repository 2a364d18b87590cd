/*
 * Receives calls from the graph page's JavaScript through methods marked @JavascriptInterface and
 * turns them into changes on the owning HomeFragment, logging through the app's network client
 * where asked. Some methods change the fragment directly on the calling thread, while
 * readyForInput, settingsUpdated and readyForGraph post a HomeFragmentAction to the activity's UI
 * thread. The fragment's homeVisible field is shared state: showHome stores it, and onCloseTable
 * reads it back to restore the home view once the table closes.
 */
package app.graph

import android.webkit.JavascriptInterface
import app.install.ActivityUtils
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.graphingcalculator.model.DismissTabs
import com.dralaro.symbolablibrary.networking.LogActivityTypes

class GraphJsBridge(val fragment: HomeFragment) {

    @JavascriptInterface
    fun finishedLoadingGraph() {
        fragment.logTag
    }

    @JavascriptInterface
    fun shareData(data: String) {
        // trySetResult completes the pending share task once; a value that arrives when
        // shareTaskSource is null or already completed is dropped without error.
        fragment.shareTaskSource?.trySetResult(data)
    }

    @JavascriptInterface
    fun showHome(showHome: Boolean) {
        // homeVisible is stored before it is applied so that onCloseTable can later restore this
        // same state.
        fragment.homeVisible = showHome
        fragment.setHomeVisible(showHome)
    }

    @JavascriptInterface
    fun notifyRemovedGraph(query: String) {
        GraphingCalculatorApp.instance.networkClient.logActivity(LogActivityTypes.GraphingCalculator, "Remove", "", query)
        fragment.onGraphRemoved()
    }

    @JavascriptInterface
    fun onCloseSettings() {
        fragment.setControlsVisible(true)
    }

    @JavascriptInterface
    fun onCloseTable() {
        val fragment = fragment
        fragment.setTableVisible(false)
        // Restores whatever home visibility the page last asked for through showHome, rather than
        // always showing home.
        fragment.setHomeVisible(fragment.homeVisible)
        (ActivityUtils.findActivity(fragment) as? DismissTabs)?.setTabsDismissed(false)
    }

    @JavascriptInterface
    fun readyForInput() {
        val fragment = fragment
        ActivityUtils.findActivity(fragment)?.runOnUiThread(HomeFragmentAction(fragment, 7))
    }

    @JavascriptInterface
    fun settingsUpdated(success: Boolean) {
        // Only a failed settings update posts an action; a successful one returns at once.
        if (success) return
        val fragment = fragment
        ActivityUtils.findActivity(fragment)?.runOnUiThread(HomeFragmentAction(fragment, 8))
    }

    @JavascriptInterface
    fun log(action: String, info1: String, info2: String?) {
        GraphingCalculatorApp.instance.networkClient.logActivity(LogActivityTypes.GraphingCalculator, info1, info2 ?: "")
    }

    @JavascriptInterface
    fun readyForGraph() {
        val fragment = fragment
        fragment.logTag
        ActivityUtils.findActivity(fragment)?.runOnUiThread(HomeFragmentAction(fragment, 2))
        // graphReady becomes true right after the action is posted, which can be before that
        // action has run on the UI thread.
        fragment.graphReady = true
    }
}
