/*
 * One class serves as three kinds of callback for HomeFragment: a Google Play services completion
 * listener, an activity-result callback and a CallOutput receiver. onComplete ignores the
 * constructor index and handles the review-flow outcome by logging and setting a preference on
 * success, or recording the exception on failure. onActivityResult uses the index to read a camera
 * result: index 2 draws the returned text as functions, and every other index may open the solver
 * with a DIRTY_FLAG string and then load a graph by its id. onOutput uses the index to choose
 * which of two fragment fields receives an incoming CallInput.
 */
package app.graph

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.AppContextProvider
import app.install.ActivityUtils
import logging.CrashlyticsLogger
import app.results.CallInput
import app.results.CallOutput
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.symbolablibrary.models.SolutionQuery
import com.dralaro.symbolablibrary.networking.LogActivityTypes
import com.dralaro.symbolablibrary.ui.ApplicationBase

/**
 * index decides the branch in onActivityResult and onOutput; onComplete never reads it.
 */
class HomeFragmentCallbacks(
        private val fragment: HomeFragment,
        private val index: kotlin.Int):
        CallOutput,
        ActivityResultCallback<ActivityResult>,
        OnCompleteListener<Void>
{
    override fun onComplete(task: Task<Void>) {
        if(task.isSuccessful) {
            GraphingCalculatorApp.instance.networkClient.logActivity(LogActivityTypes.GraphingCalculator, "RateUsPromptRequest")
            // The flag is set only when the task succeeds; a failed task leaves the preference
            // untouched.
            fragment.persistence.setBooleanPreference("ratePromptedThisVersion", true)
            CrashlyticsLogger.log(FirebaseCrashlytics.getInstance(), 4, fragment.logTag, "Review Flow successful!")
        } else {
            // A failed task that carries no exception records nothing.
            task.exception?.let { FirebaseCrashlytics.getInstance().recordException(it) }
        }
    }

    override fun onActivityResult(result: ActivityResult) {
        when (index) {
            2 -> {
                val resultData = result.data
                resultData?.also {
                    val extra = it.getStringExtra("GRAPH_REMOTE_ID_EXTRA_CAMERA")
                    // The recognised text is drawn as the graph's functions only for RESULT_OK when non-empty.
                    if (extra != null && result.resultCode == Activity.RESULT_OK && extra != "") {
                        fragment.loadFunctions(extra)
                    }
                }
            }
            else -> {
                // dirty stays empty unless the result is RESULT_OK and carries DIRTY_FLAG. The
                // graph-loading step below runs either way, so one result can both open the solver
                // and load a graph.
                val dirty = if (result.resultCode == Activity.RESULT_OK) {
                    result.data?.getStringExtra("DIRTY_FLAG") ?: ""
                } else ""
                if (dirty != "") {
                    ActivityUtils.findActivity(fragment)?.also { activity ->
                        val provider = activity.application as? AppContextProvider
                        // Nothing is logged or opened when the application is not an
                        // AppContextProvider.
                        provider?.also {
                            (it as ApplicationBase).networkClient.logActivity(LogActivityTypes.GraphingCalculator, "ViewSolution")
                            // The same dirty string fills both DralaroQuestion arguments.
                            val symQuery = SolutionQuery.DralaroQuestion(dirty, dirty)
                            GraphingCalculatorApp.instance.openInSolver(symQuery, activity, "graphingCalculatorSolution")
                        }
                    }
                }
                val resultData = result.data
                resultData?.also {
                    val extra = it.getStringExtra("GRAPH_REMOTE_ID_EXTRA_CAMERA")
                    // The key is the same as in branch 2, but here the value goes to loadGraph;
                    // for example, an OK result with extra "abc" loads graph "abc".
                    if (extra != null && result.resultCode == Activity.RESULT_OK && extra != "") {
                        fragment.loadGraph(extra)
                    }
                }
            }
        }
    }

    override fun onOutput(value: Any?) {
        when(index) {
            0 -> {
                // The value is cast without a check, so a null value or one that is not a
                // CallInput makes the cast throw; index 0 fills callInput, and any other index
                // fills alternateCallInput.
                fragment.callInput = value as CallInput<String>
            }
            else -> {
                fragment.alternateCallInput = value as CallInput<String>
            }
        }
    }
}
