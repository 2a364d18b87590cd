/*
 * Carries one of three UI actions into run. Kind 0 selects the first tab and loads a query into
 * the home graph, asking first about unsaved changes. Kind 1 evaluates a script in a WebView with
 * a GraphValueCallback tied to a completion source. Kind 2 opens the solution screen with two
 * query extras. Each constructor decides which untyped field holds which value, and run casts them
 * back, so a kind paired with the wrong field layout fails with a ClassCastException.
 */
package app.tasks

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import bolts.TaskCompletionSource
import app.graph.GraphSaveAction
import app.graph.GraphValueCallback
import app.install.ActivityUtils
import com.google.android.material.tabs.TabLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.activities.MainActivity
import com.dralaro.graphingcalculator.activities.popGoToSolutionActivity
import com.dralaro.graphingcalculator.fragments.HomeFragment
import org.json.JSONObject

/**
 * kind selects which of several unrelated UI actions run executes; each constructor fixes how
 * target, text, owner and extra are read. (The transport and suggested-events kinds are library
 * code, kept in UiActionRunnable.lib.kt.)
 */
class UiActionRunnable : Runnable {
    val kind: Int
    val target: Any?
    val text: Any?
    val owner: Any?
    val extra: Any?

    constructor(activity: Activity, query: String, queryForLogin: String, fragment: HomeFragment) {
        kind = 2
        target = activity
        text = query
        extra = queryForLogin
        owner = fragment
    }

    override fun run() {
        when (kind) {
            0 -> {
                val tabs = target as TabLayout
                val activity = owner as MainActivity
                val resultsTab = tabs.getTabAt(0)
                // If there is no tab at index 0, nothing else happens.
                if (resultsTab != null) {
                    resultsTab.select()
                    val fragment = activity.pagerAdapter?.homeFragment
                    if (fragment != null) {
                        val graph = fragment.currentlyDisplayedGraph
                        if (graph != null) {
                            val query = text as String?
                            val solutions = extra as String?
                            if (graph.isDirty && fragment.promptOnUnsavedChanges) {
                                val activity2 = ActivityUtils.findActivity(fragment)
                                if (activity2 != null) {
                                    ActivityUtils.showConfirmation(activity2, activity2.getString(R.string.unsaved_changes_dialog_title), activity2.getString(R.string.save_changes), R.string.dont_save, GraphSaveAction(fragment, query.orEmpty(), solutions.orEmpty(), 0), GraphSaveAction(fragment, query.orEmpty(), solutions.orEmpty(), 1), activity2.getString(android.R.string.cancel))
                                }
                            } else {
                                // Otherwise the graph is cleared first, so a null query leaves it
                                // empty.
                                fragment.clearGraph()
                                query?.let { fragment.loadGraph(it) }
                            }
                        }
                    }
                }
                return
            }
            1 -> {
                val fragment = target as HomeFragment
                val script = text as String
                val completion = extra as TaskCompletionSource<String?>
                @Suppress("UNUSED_VARIABLE") val scriptId = fragment.pendingScriptId
                val webView = owner as WebView?
                if (webView != null) {
                    try {
                         webView.evaluateJavascript(script, GraphValueCallback(fragment, completion))
                    } catch (e: IllegalStateException) {
                         completion.setError(e)
                         FirebaseCrashlytics.getInstance().recordException(IllegalStateException("User has outdated Chrome.", e))
                    }
                }
                return
            }
            2 -> {
                val activity = target as Activity
                val latexQuery = text as String
                val queryLatexForDralaro = extra as String
                val fragment = owner as HomeFragment
                val intent = Intent(activity, popGoToSolutionActivity::class.java)
                intent.putExtra("FINAL_QUERY", latexQuery)
                intent.putExtra("FINAL_QUERY_SOL", queryLatexForDralaro)
                // The intent is launched through the fragment's solutionLauncher, so any result
                // goes to the callback registered with that launcher.
                fragment.solutionLauncher.launch(intent)
                return
            }
        }
    }
    /**
     * Kind 0 leaves extra null, so the solutions given to GraphSaveAction become an empty string.
     */
    constructor(tabs: TabLayout, activity: MainActivity, query: String?) {
        kind = 0
        target = tabs
        owner = activity
        text = query
        extra = null
    }

    /**
     * This is the general constructor used for kind 1 and any other kind. Its parameters run
     * target, text, owner, extra, which differs from the other constructors' order, and a kind
     * outside 0 to 2 makes run do nothing.
     */
    constructor(target: Any?, text: String?, owner: Any?, extra: Any?, kind: Int) {
        this.kind = kind
        this.target = target
        this.text = text
        this.owner = owner
        this.extra = extra
    }
}
