/*
 * Implements GraphActions with behaviour chosen by kind. For kind 0, a failure renames the
 * displayed graph to graphId. A successful load refreshes it and, if the JSON lists at least one
 * function under funcsToDraw.funcs, may start the in-app review flow. Any other kind answers both
 * reload and onLoaded by clearing the graph and loading graphJson, and does nothing on failure.
 */
package app.graph

import app.crop.CropUtils
import bolts.Task
import bolts.TaskCompletionSource
import app.install.ActivityUtils
import logging.CrashlyticsLogger
import app.tasks2.TaskCallback
import com.google.android.play.core.review.ReviewManager
import org.koin.core.context.GlobalContext
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.symbolablibrary.models.Persistence
import org.json.JSONArray
import org.json.JSONObject

class GraphLoader(
    private val fragment: HomeFragment,
    private val graphJson: String,
    private val graphId: String,
    private val kind: Int
) : GraphActions {

    override fun onFailed() {
        when (kind) {
            0 -> {
                val displayedGraph = fragment.currentlyDisplayedGraph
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
                fragment.loadGraph(graphJson)
            }
        }
    }

    override fun onLoaded() {
        when (kind) {
            0 -> {
                fragment.refreshGraph()
                // graphJson must parse as a JSON object or this throws. Without funcsToDraw the
                // prompt is skipped. funcsToDraw must be an object holding a funcs array, or the
                // get and the casts throw out of onLoaded.
                if (JSONObject(graphJson).has("funcsToDraw")) {
                    val funcsJson = JSONObject(graphJson).get("funcsToDraw")
                    val funcs = (funcsJson as JSONObject).get("funcs")
                    // Only a non-empty array leads on, e.g. {"funcsToDraw":{"funcs":[]}} refreshes
                    // without prompting.
                    if ((funcs as JSONArray).length() > 0) {
                        val context = fragment.context
                        // Resolves to whether the in-app review flow was started
                        val task = if (context == null) {
                            Task.forResult(false)
                        } else {
                            // Each guard that fails yields an already-completed false task: no
                            // context, canPromptForRating false, no host activity, or
                            // ratePromptedThisVersion already set. The continuation below is
                            // therefore attached in every case.
                            val pending = fragment.canPromptForRating
                            if (!pending) {
                                Task.forResult(false)
                            } else {
                                val activity = ActivityUtils.findActivity(fragment)
                                if (activity == null) {
                                    Task.forResult(false)
                                } else {
                                    GraphingCalculatorApp.instance
                                    val crashlytics = FirebaseCrashlytics.getInstance()
                                    val persistence = fragment.persistence
                                    // Logged before the check, so each attempt records the stored
                                    // version code and the ratePromptedThisVersion flag whichever
                                    // branch follows.
                                    val promptedThisVersion = "Attempting to show rate dialog. version code for rating: ${persistence.lastRatePromptRequestVersionCode}, already prompted for rating this version: ${persistence.getBooleanPreference("ratePromptedThisVersion", false)}"
                                    CrashlyticsLogger.log(crashlytics, 4, fragment.logTag, promptedThisVersion)

                                    val prefs = persistence
                                    if (!prefs.getBooleanPreference("ratePromptedThisVersion", false)) {
                                        val appCtx = context.applicationContext
                                        val ctx = appCtx ?: context
                                        // The ReviewManager is fetched from the Koin global
                                        // container, so Koin must be started before this runs.
                                        val reviewManager = GlobalContext.get().get<ReviewManager>()
                                        val request = reviewManager.requestReviewFlow()
                                        // tcs.task stays pending until a result is set on tcs, and
                                        // only TaskCallback, attached to the review request's
                                        // completion, is given tcs here.
                                        val tcs = TaskCompletionSource<Boolean>()
                                        request.addOnCompleteListener(TaskCallback(fragment, tcs, reviewManager, 2))
                                        tcs.task
                                    } else {
                                        Task.forResult(false)
                                    }
                                }
                            }
                        }
                        // IGNORE_INPUT only casts its argument to Task and returns Unit, so the
                        // review outcome is dropped; UI_THREAD_EXECUTOR is passed as the executor.
                        CropUtils.addContinuation(task, Task.UI_THREAD_EXECUTOR, GraphPointLambda.IGNORE_INPUT)
                    }
                }
            }
            else -> {
                fragment.clearGraph()
                fragment.loadGraph(graphJson)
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
