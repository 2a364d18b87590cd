package app.graph

import android.app.Activity
import app.AppContextProvider
import app.install.ActivityUtils
import app.tasks.UiActionRunnable
import com.facebook.internal.security.OidcSecurityUtil
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.symbolablibrary.models.SolutionQuery
import com.dralaro.symbolablibrary.networking.LogActivityTypes
import com.dralaro.symbolablibrary.ui.ApplicationBase
import kotlin.jvm.internal.Ref
import java.io.Serializable
import java.net.URL
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

/**
 * The String constructor drives the solution flow; the URL constructor hands everything to
 * OidcSecurityUtil.a. The runtime type of finalQuery picks the branch.
 */
class SolutionRunnable : Runnable {
    private val solutions: String
    private val fragment: Any
    private val activity: Any
    private val query: Ref.ObjectRef<String>
    private val finalQuery: Serializable

    constructor(solutions: String, fragment: HomeFragment, activity: Activity, query: Ref.ObjectRef<String>, finalQuery: String) {
        this.solutions = solutions
        this.fragment = fragment
        this.activity = activity
        this.query = query
        this.finalQuery = finalQuery
    }

    constructor(finalQuery1: URL, query1: Ref.ObjectRef<String>, solutions1: String, fragment1: ReentrantLock, activity1: Condition) {
        this.finalQuery = finalQuery1
        this.query = query1
        this.solutions = solutions1
        this.fragment = fragment1
        this.activity = activity1
    }

    override fun run() {
        when (finalQuery) {
            is String -> {
                val solutions = this.solutions
                val homeFragment = this.fragment as HomeFragment
                val activity = this.activity as Activity
                val query = this.query

                // If solutions are already known, they are shown on the UI thread; otherwise the
                // query is opened in the solver with a spinner showing.
                if (solutions != "") {
                    ActivityUtils.activityOf(homeFragment)?.runOnUiThread(UiActionRunnable(activity, finalQuery, solutions, homeFragment))
                } else {
                    homeFragment.showSpinner()
                    val provider = activity.application as? AppContextProvider
                    // Without an AppContextProvider application, nothing is logged or opened and
                    // the spinner stays up.
                    if (provider != null) {
                        (provider as ApplicationBase).eventLogger().logActivity(LogActivityTypes.GraphingCalculator, "ViewSolution")
                        val input = query.element
                        // The same input text fills both fields of the question.
                        val question = SolutionQuery.DralaroQuestion(input, input)
                        val app = GraphingCalculatorApp.getInstance()
                        app.openInSolver(question, activity, "graphingCalculatorSolution")
                    }
                }
            }
            else -> OidcSecurityUtil.a(this.finalQuery as URL, query, solutions, fragment as ReentrantLock, activity as Condition)
        }
    }
}
