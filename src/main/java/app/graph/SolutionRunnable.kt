package app.graph

import android.app.Activity
import app.AppContextProvider
import app.install.ActivityUtils
import app.tasks.UiActionRunnable
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.symbolablibrary.models.SolutionQuery
import com.dralaro.symbolablibrary.networking.LogActivityTypes
import com.dralaro.symbolablibrary.ui.ApplicationBase
import java.io.Serializable

/**
 * Shows the solution popup when solutions are known, otherwise opens query in the solver. (The
 * URL constructor is library code, kept in SolutionRunnable.lib.kt.)
 */
class SolutionRunnable : Runnable {
    private val solutions: String
    private val fragment: Any
    private val activity: Any
    private val query: String
    private val finalQuery: Serializable

    constructor(solutions: String, fragment: HomeFragment, activity: Activity, query: String, finalQuery: String) {
        this.solutions = solutions
        this.fragment = fragment
        this.activity = activity
        this.query = query
        this.finalQuery = finalQuery
    }

    override fun run() {
        when (finalQuery) {
            is String -> {
                val solutions = this.solutions
                val homeFragment = this.fragment as HomeFragment
                val activity = this.activity as Activity
                val query = this.query

                // If solutions are already known, they are shown on the UI thread; otherwise the
                // query is opened in the solver with a spinner showing until it is opened.
                if (solutions != "") {
                    ActivityUtils.findActivity(homeFragment)?.runOnUiThread(UiActionRunnable(activity, finalQuery, solutions, homeFragment))
                } else {
                    homeFragment.showSpinner()
                    val provider = activity.application as? AppContextProvider
                    // Without an AppContextProvider application, nothing is logged or opened and
                    // the spinner stays up.
                    if (provider != null) {
                        (provider as ApplicationBase).networkClient.logActivity(LogActivityTypes.GraphingCalculator, "ViewSolution")
                        val input = query
                        // The same input text fills both fields of the question.
                        val question = SolutionQuery.DralaroQuestion(input, input)
                        val app = GraphingCalculatorApp.instance
                        app.openInSolver(question, activity, "graphingCalculatorSolution")
                        homeFragment.hideSpinner()
                    }
                }
            }
        }
    }
}
