package app.tasks

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import app.async.TaskSource
import app.graph.GraphSaveAction
import app.graph.GraphValueCallback
import app.install.ActivityUtils
import app.transport.Sending
import com.facebook.appevents.suggestedevents.ViewOnClickListener
import com.google.android.datatransport.TransportScheduleCallback
import com.google.android.datatransport.runtime.EventInternal
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler
import com.google.android.material.tabs.TabLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.activities.MainActivity
import com.dralaro.graphingcalculator.activities.popGoToSolutionActivity
import com.dralaro.graphingcalculator.fragments.HomeFragment
import org.json.JSONObject

/**
 * kind selects which of several unrelated UI or transport actions run executes; each constructor
 * fixes how target, text, owner and extra are read.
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
                if (resultsTab != null) {
                    // Selects the first tab before opening the query on the home fragment.
                    resultsTab.a()
                    val fragment = activity.pagerAdapter?.homeFragment
                    if (fragment != null) {
                        val graph = fragment.currentlyDisplayedGraph
                        if (graph != null) {
                            val query = text as String?
                            val solutions = extra as String?
                            if (graph.isDirty() && fragment.promptOnUnsavedChanges) {
                                val activity2 = ActivityUtils.hostActivity(fragment)
                                if (activity2 != null) {
                                    ActivityUtils.showConfirmation(activity2, R.string.unsaved_changes_dialog_title, GraphSaveAction(fragment, query, solutions, 0), GraphSaveAction(fragment, query, solutions, 1), null, 96)
                                }
                            } else {
                                fragment.resetGraph()
                                fragment.openQuery(query, solutions)
                            }
                        }
                        // The prompt is cleared whenever the home fragment exists, whether or not
                        // a graph was shown.
                        fragment.promptOnUnsavedChanges = false
                    }
                }
                return
            }
            1 -> {
                val fragment = target as HomeFragment
                val script = text as String
                val completion = extra as TaskSource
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
                // The dirty flag extra is null when no graph is displayed.
                intent.putExtra("DIRTY_FLAG", fragment.currentlyDisplayedGraph?.isDirty())
                fragment.solutionLauncher.launch(intent)
                return
            }
            3 -> {
                val success = target as JSONObject?
                val queryLatexForDralaro = text as String?
                val listener = owner as ViewOnClickListener?
                val errorMessage = extra as String?
                ViewOnClickListener.a(success, queryLatexForDralaro, listener, errorMessage)
                return
            }
            else -> {
                val transportContext = owner as TransportContext
                val transportEvent = text as TransportScheduleCallback
                val event = extra as EventInternal
                val scheduler = target as DefaultScheduler
                val logger = DefaultScheduler.LOGGER
                try {
                    val transportRuntime = scheduler.backendRegistry.get(transportContext.backendName)
                    // An unregistered backend is reported through the callback rather than thrown.
                    if (transportRuntime == null) {
                        val str = "Transport backend '${transportContext.backendName}' is not registered"
                        logger.warning(str)
                        transportEvent.onSchedule(IllegalArgumentException(str))
                    } else {
                        val decorated = transportRuntime.decorate(event)
                        scheduler.guard.runCriticalSection(Sending(scheduler, transportContext, decorated, 5))
                        // The callback is told of success only after the critical section returns.
                        transportEvent.onSchedule(null)
                    }
                } catch (e: Exception) {
                    logger.warning("Error scheduling event ${e.message}")
                    transportEvent.onSchedule(e)
                }
                return
            }
        }
    }

    constructor(scheduler: DefaultScheduler, context: TransportContext, callback: TransportScheduleCallback, event: EventInternal) {
        kind = 4
        target = scheduler
        owner = context
        text = callback
        extra = event
    }

    constructor(tabs: TabLayout, activity: MainActivity, query: String?) {
        kind = 0
        target = tabs
        owner = activity
        text = query
        extra = null
    }

    constructor(target: Any?, text: String?, owner: Any?, extra: Any?, kind: Int) {
        this.kind = kind
        this.target = target
        this.text = text
        this.owner = owner
        this.extra = extra
    }
}
