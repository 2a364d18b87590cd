/*
 * Application class that starts dependency injection, a language manager and shared state when the
 * process starts, and hands a query to another installed app. onCreate registers the Koin modules
 * and sets language before calling the base onCreate, then publishes itself as instance.
 * initDataSources fills the two lateinit data sources. openInSolver either launches the other app
 * with the query text or shows an install prompt.
 */
package com.dralaro.graphingcalculator

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import com.dralaro.symbolablibrary.billing.NullBillingManager
import com.dralaro.symbolablibrary.models.NoteDataFinder
import com.dralaro.symbolablibrary.models.SolutionQuery
import com.dralaro.symbolablibrary.models.database.NoteFetchingStrategyGraph
import com.dralaro.symbolablibrary.models.di.persistenceModel
import com.dralaro.symbolablibrary.networking.LogActivityTypes
import com.dralaro.symbolablibrary.ui.ApplicationBase
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.testing.FakeReviewManager
import app.install.AppInstallPrompt
import app.install.LanguageManager

class GraphingCalculatorApp : ApplicationBase() {

    /**
     * Assigns both lateinit data sources; reading either one before this runs throws.
     */
    override fun initDataSources() {
        noteFetchingStrategyGraph =
            NoteFetchingStrategyGraph(this)
        noteDataFinder = NoteDataFinder(this)
    }

    // Opens the query in the Dralaro app if installed, otherwise prompts to install it
    fun openInSolver(query: SolutionQuery, parentActivity: Activity, source: String) {
        // Built up front because both fallback branches show its install prompt.
        val installPrompt = AppInstallPrompt(this)
        val RequestedFullQueryString = query.displayText
        val pkgManager = parentActivity.packageManager
        val package_name = "com.devsense.dralaro"
        // Returns null when no launchable activity exists for the package, which sends control to
        // the not-installed prompt.
        val intent = pkgManager.getLaunchIntentForPackage(package_name)
        if (intent != null) {
            val launchIntent = AppInstallPrompt.resolveActivityIntent(
                parentActivity,
                "com.devsense.dralaro",
                "com.devsense.activities.MainActivity",
                "com.devsense.dralaro.SOLUTION",
                "com.devsense.dralaro.SOLVE"
            )
            // An installed app whose intent cannot be resolved shows the prompt with true, while
            // the not-installed branch passes false.
            if (launchIntent == null) {
                installPrompt.showDralaroInstallPrompt(parentActivity, true)
            } else {
                // Assignment replaces any flags already on the intent rather than adding to them.
                launchIntent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY

                launchIntent.putExtra("expression_str", RequestedFullQueryString)


                parentActivity.startActivity(launchIntent)
            }
        } else {
            installPrompt.showDralaroInstallPrompt(parentActivity, false)
        }
    }

    val settingsPreferences = GraphingCalculatorSettingsPreferences()
    override lateinit var language : LanguageManager
    override fun onCreate() {
        // Init our string resources
        val app_specific_string_resource = AppSpecificStringResources()

        // Runs before super.onCreate(), so these modules are registered before any base-class
        // startup code.
        startKoin {
            androidContext(this@GraphingCalculatorApp)
            modules(persistenceModel)
            // Play's in-app review, which GraphLoader asks for the rate prompt after a save. This
            // build has no Play Store to review in, so the package's FakeReviewManager stands in.
            modules(module { single<ReviewManager> { FakeReviewManager(androidContext()) } })
        }

        language = LanguageManager(this)
        super.onCreate()
        // Set only after the base onCreate returns; reading instance earlier throws.
        instance = this

        // Read once at startup; nothing in this class updates it after rotation.
        isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE


        networkClient.logActivity(LogActivityTypes.GraphingCalculator, "AppStart")

    }

    val billingManager = NullBillingManager()

    var isLoaded: Boolean = false

    lateinit var noteFetchingStrategyGraph: NoteFetchingStrategyGraph
    lateinit var noteDataFinder: NoteDataFinder

    companion object {
        // Synchronized methods locks the entire object
        @get:Synchronized
        lateinit var instance: GraphingCalculatorApp
    }
    /**
     * Property initializers run at construction, before onCreate, so this false does not overwrite
     * the value set there.
     */
    var isLandscape = false
}
