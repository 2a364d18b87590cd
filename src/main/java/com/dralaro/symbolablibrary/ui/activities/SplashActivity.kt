/*
 * Shows a splash layout while startup work runs, then opens MainActivity. onCreate starts three
 * tasks: a one-second delay, the analytics tracker's init and the billing manager's init. The two
 * init tasks are each followed by a SplashLogAction on the UI thread. When all three tasks finish,
 * a SplashCallback with index 0 runs. A separate two-second delay runs a SplashCallback with index
 * 1. Both callbacks reach the activity only through a WeakReference. navigateToMain logs the time
 * elapsed since onCreate to Crashlytics, starts MainActivity and finishes the splash.
 */
package com.dralaro.symbolablibrary.ui.activities

import app.graph.SplashLogAction
import com.dralaro.symbolablibrary.interfaces.IApplication
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import app.login.ui.SplashCallback
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.activities.MainActivity
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.ui.ApplicationBase
import bolts.Task
import app.install.ActivityUtils
import logging.CrashlyticsLogger
import java.lang.ref.WeakReference
import java.util.Date

class SplashActivity : Activity() {

    private lateinit var app: IApplication
    private var startTime = Date()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        app = application as IApplication

        // Only apps other than the graphing calculator are locked to portrait
        if ("Graphing Calculator" != "Graphing Calculator") {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Resetting here makes the logged duration count from onCreate, not from when the object
        // was built.
        startTime = Date()

        setContentView(R.layout.activity_splash)
        val context = WeakReference(this)

        val executor = Task.UI_THREAD_EXECUTOR
        // This requires the application to be both an ApplicationBase and a GraphingCalculatorApp,
        // or the casts throw ClassCastException.
        val trackerTask = (app as ApplicationBase).analyticsTracker.initTask.continueWith(SplashLogAction(1), executor)
        val billingTask = (app as GraphingCalculatorApp).billingManager.init("").continueWith(SplashLogAction(2), executor)
        val promises = listOf(Task.delay(1000L), trackerTask, billingTask)
        // whenAll waits for the slowest of the three tasks. The splash therefore lasts at least
        // one second even when both inits finish sooner.
        Task.whenAll(promises).continueWith(SplashCallback(context, 0))

        // This timer does not depend on the init tasks, so its callback runs after two seconds
        // whatever state they are in.
        Task.delay(2_000).continueWith(SplashCallback(context, 1))
    }

    fun navigateToMain() {
        // If no activity is found, the method returns without logging or navigating.
        val context = ActivityUtils.findActivity(this) ?: return

        val end = Date()
        // For example, a startTime of 1000 ms and an end of 3500 ms gives a logged duration of
        // 2500 ms.
        val duration = end.time - startTime.time
        val crashlytics = FirebaseCrashlytics.getInstance()
        CrashlyticsLogger.log(crashlytics, 4, "SplashActivity", "Finishing Splash activity after $duration ms.")

        val intent = Intent(context, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    companion object {
        val defaultValue = 0
    }
}
