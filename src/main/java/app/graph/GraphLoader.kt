package app.graph

import app.concurrent.Task2
import app.concurrent.TaskSource
import app.install.ActivityUtils
import app.logging.CrashlyticsLogger
import app.review.ReviewFlowListener
import app.tasks.addContinuation
import com.google.android.play.core.review.zzd
import com.google.android.play.core.review.zzi
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.symbolablibrary.models.Persistence
import org.json.JSONArray
import org.json.JSONObject

/**
 * Kind 0 acts on a graph that has already been saved; any other kind clears the fragment and loads
 * graphJson as graphId.
 */
class GraphLoader(
    private val fragment: HomeFragment,
    private val graphJson: String,
    private val graphId: String,
    private val kind: Int
) : GraphActions {

    override fun detachGraph() {
        when (kind) {
            0 -> {
                val displayedGraph = fragment.currentGraph
                // Renames the displayed graph to the saved id before redrawing so the view shows
                // the new id.
                displayedGraph?.renameGraph(graphId)
                fragment.refreshGraph()
            }
            else -> {}
        }
    }

    override fun reload() {
        when (kind) {
            0 -> {}
            else -> {
                fragment.clearGraph()
                fragment.loadGraph(graphJson, graphId)
            }
        }
    }

    override fun execute() {
        when (kind) {
            0 -> {
                fragment.refreshGraph()
                // The rating prompt is only considered when the saved graph has at least one
                // function to draw; a missing "funcs" key or a non-object value throws here.
                if (JSONObject(graphJson).has("funcsToDraw")) {
                    val funcsJson = JSONObject(graphJson).get("funcsToDraw")
                    val funcs = (funcsJson as JSONObject).get("funcs")
                    if ((funcs as JSONArray).length() > 0) {
                        val context = fragment.context
                        // Resolves to whether the in-app review flow was started
                        val task = if (context == null) {
                            Task2.forResult(false)
                        } else {
                            val pending = fragment.canPromptForRating
                            if (!pending) {
                                Task2.forResult(false)
                            } else {
                                val activity = ActivityUtils.findActivity(fragment)
                                if (activity == null) {
                                    Task2.forResult(false)
                                } else {
                                    GraphingCalculatorApp.getInstance()
                                    val crashlytics = FirebaseCrashlytics.getInstance()
                                    val persistenceHolder = fragment.persistence
                                    val persistence = persistenceHolder.getValue() as Persistence
                                    val promptedThisVersion = "Attempting to show rate dialog. version code for rating: ${persistence.lastRatePromptRequestVersionCode}, already prompted for rating this version: ${persistence.getBoolean("ratePromptedThisVersion", false)}"
                                    CrashlyticsLogger.logMessage(crashlytics, 4, fragment.logTag, promptedThisVersion)

                                    val prefs = persistenceHolder.getValue() as Persistence
                                    // At most one review request per version, as recorded by the
                                    // "ratePromptedThisVersion" flag.
                                    if (!prefs.getBoolean("ratePromptedThisVersion", false)) {
                                        val appCtx = context.applicationContext
                                        // The application context is preferred so the review
                                        // manager does not hold the fragment's context.
                                        val ctx = appCtx ?: context
                                        val reviewManager = zzd(zzi(ctx))
                                        val request = reviewManager.requestReviewFlow()
                                        val tcs = TaskSource<Boolean>()
                                        request.b(ReviewFlowListener(fragment, tcs, reviewManager, 2))
                                        tcs.task
                                    } else {
                                        Task2.forResult(false)
                                    }
                                }
                            }
                        }
                        // The result is discarded; the continuation only moves completion onto the
                        // UI thread.
                        task.addContinuation(Task2.UI_THREAD_EXECUTOR, GraphPointLambda.IGNORE_INPUT)
                    }
                }
            }
            else -> {
                fragment.clearGraph()
                fragment.loadGraph(graphJson, graphId)
            }
        }
    }

    private fun hookC() {}
    private fun hookD() {}
    private fun hookE() {}
    private fun hookF() {}

    override fun reset() {
        when (kind) {
            0 -> {}
            else -> {}
        }
    }
}
