package app.dispatch

import actions.ScopeFactory
import android.app.Activity
import android.app.job.JobParameters
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import androidx.window.layout.D_2
import androidx.window.layout.w_2
import app.graph.GraphActions
import app.graph.ListenerCall
import app.install.ActivityUtils
import app.keypad.listeners.KeypadLongPressTask
import com.facebook.AccessToken
import com.facebook.AccessTokenManager
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphRequestBatch
import com.facebook.ProgressOutputStream
import com.facebook.appevents.AccessTokenAppIdPair
import com.facebook.appevents.AppEvent
import com.facebook.appevents.AppEventQueue
import com.facebook.appevents.AppEventsLoggerImpl
import com.facebook.appevents.SessionEventsState
import com.facebook.appevents.aam.MetadataViewObserver
import com.facebook.appevents.codeless.CodelessLoggingEventListener
import com.facebook.appevents.codeless.ViewIndexer
import com.facebook.appevents.iap.InAppPurchaseBillingClientWrapper
import com.facebook.appevents.ondeviceprocessing.OnDeviceProcessingManager
import com.facebook.bolts.Task
import com.facebook.bolts.TaskCompletionSource
import com.facebook.internal.FetchedAppSettings
import com.facebook.login.widget.LoginButton
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.common.base.Supplier
import com.google.common.util.concurrent.Callables
import com.dralaro.graphingcalculator.activities.Camera_activity
import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.activities.LoginActivity2021
import com.dralaro.symbolablibrary.ui.fragments.AdvancedNotebookFragment
import com.dralaro.symbolablibrary.ui.keypad2.components.PrimarySecondaryKeyView
import fonts.FontResultCallback
import gestures.GestureHolder
import startup.AsyncHandlerFactory
import startup.ProfileInstallRunnable
import java.util.ArrayList
import java.util.Random
import java.util.TimerTask
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledFuture

/** Runs one of many small jobs, chosen by [runnableDummy], on the two values it was given. */
class DispatchRunnable(val runnableDummy: Int, val dummyCrashlyticsUtil: Any?, val dummyAppUtilitiesLambda: Any?) :
Runnable {
    override fun run() {
        when (runnableDummy) {
            0 -> {
                val tags = dummyCrashlyticsUtil as ViewTimestampTags
                val views = dummyAppUtilitiesLambda as Array<View>
                // A tag id of -1 turns that step off. The start tag gets the current nanosecond
                // time and the end tag is cleared, both on every view.
                if (tags.startTagId != -1) {
                    for (view in views) {
                        view.setTag(tags.startTagId, System.nanoTime())
                    }
                }
                if (tags.endTagId != -1) {
                    for (view in views) {
                        view.setTag(tags.endTagId, null)
                    }
                }
            }
            1 -> {
                val context = dummyAppUtilitiesLambda as Context
                // From API 28 an asynchronous main-thread handler is used; older versions fall
                // back to a plain one.
                val handler = if (Build.VERSION.SDK_INT >= 28) AsyncHandlerFactory.createAsync(Looper.getMainLooper())
                    else Handler(Looper.getMainLooper())
                // Math.max(1000, 1) is 1000, so the delay is 0 to 999 ms, and adding 5000 gives a
                // total of 5000 to 5999 ms.
                val delay = Random().nextInt(Math.max(1000, 1))
                handler.postDelayed(ProfileInstallRunnable(context, 0), (delay + 5000).toLong())
            }
            2 -> {
                (dummyCrashlyticsUtil as FontResultCallback).onTypefaceReady(
                    dummyAppUtilitiesLambda as Typeface?
                )
            }
            3 -> {
                val cameraActivity = dummyCrashlyticsUtil as Camera_activity
                // No toast is shown if the screen is no longer alive.
                val activity = ActivityUtils.activityIfAlive(cameraActivity)
                if (activity != null) {
                    Toast.makeText(activity, dummyAppUtilitiesLambda as String?, Toast.LENGTH_SHORT).show()
                }
            }
            4 -> {
                val fragment = dummyCrashlyticsUtil as HomeFragment
                val saveCompletion = dummyAppUtilitiesLambda as GraphActions
                val activity = ActivityUtils.activityOf(fragment)
                if (activity != null) {
                    ActivityUtils.showDialog(
                        activity,
                        2131887040,
                        ScopeFactory(1, fragment, saveCompletion),
                        ListenerCall(saveCompletion, 0),
                        ListenerCall(saveCompletion, 1)
                    )
                }
            }
            5 -> {
                val fragment = dummyCrashlyticsUtil as HomeFragment
                val event = dummyAppUtilitiesLambda as MotionEvent
                // Touch coordinates are divided by the display scale before they reach the script,
                // so at scale 2 a touch at 300, 200 becomes touch(150.0, 100.0).
                fragment.evaluateScript(
                    fragment.webView,
                    "touch(" + event.getX() / fragment.displayScale + ", " + event.getY() / fragment.displayScale + ");"
                )
            }
            6 -> {
                val callbackWrapper = dummyCrashlyticsUtil as w_2
                val newLayoutInfo = dummyAppUtilitiesLambda as D_2
                // Passes the new layout info straight to the wrapped consumer.
                callbackWrapper.c.accept(newLayoutInfo)
            }
            7 -> {
                val loginActivity = dummyCrashlyticsUtil as LoginActivity2021
                val error = dummyAppUtilitiesLambda as String
                val activity = ActivityUtils.activityIfAlive(loginActivity)
                if (activity != null) {
                    val toast = Toast.makeText(activity, error, Toast.LENGTH_LONG)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                }
            }
            8 -> {
                // The application context is used, so the toast does not depend on the gesture's
                // activity staying alive.
                val toast = Toast.makeText(
                    ((dummyCrashlyticsUtil as GestureHolder).activity as Activity).applicationContext,
                    dummyAppUtilitiesLambda as String?,
                    Toast.LENGTH_LONG
                )
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
            9 -> {
                AccessTokenManager.b(
                    dummyCrashlyticsUtil as AccessTokenManager,
                    dummyAppUtilitiesLambda as AccessToken.AccessTokenRefreshCallback
                )
            }
            10 -> {
                FacebookSdk.i(
                    dummyCrashlyticsUtil as Context,
                    dummyAppUtilitiesLambda as String
                )
            }
            11 -> {
                GraphRequest.Companion.b(
                    dummyCrashlyticsUtil as ArrayList<GraphRequest>,
                    dummyAppUtilitiesLambda as GraphRequestBatch
                )
            }
            12 -> {
                ProgressOutputStream.a(
                    dummyCrashlyticsUtil as GraphRequestBatch.Callback,
                    dummyAppUtilitiesLambda as ProgressOutputStream
                )
            }
            13 -> {
                AppEventQueue.b(
                    dummyCrashlyticsUtil as AccessTokenAppIdPair,
                    dummyAppUtilitiesLambda as AppEvent
                )
            }
            14 -> {
                AppEventQueue.d(
                    dummyCrashlyticsUtil as AccessTokenAppIdPair,
                    dummyAppUtilitiesLambda as SessionEventsState
                )
            }
            15 -> {
                AppEventsLoggerImpl.Companion.a(
                    dummyCrashlyticsUtil as Context,
                    dummyAppUtilitiesLambda as AppEventsLoggerImpl
                )
            }
            16 -> {
                val activityName = dummyCrashlyticsUtil as String
                CodelessLoggingEventListener.a(dummyAppUtilitiesLambda as Bundle, activityName)
            }
            17 -> {
                ViewIndexer.b(dummyCrashlyticsUtil as ViewIndexer, dummyAppUtilitiesLambda as TimerTask)
            }
            18 -> {
                ViewIndexer.a(dummyCrashlyticsUtil as String, dummyAppUtilitiesLambda as ViewIndexer)
            }
            19 -> {
                InAppPurchaseBillingClientWrapper.a(
                    dummyCrashlyticsUtil as InAppPurchaseBillingClientWrapper,
                    dummyAppUtilitiesLambda as Runnable
                )
            }
            20 -> {
                OnDeviceProcessingManager.a(dummyCrashlyticsUtil as String, dummyAppUtilitiesLambda as AppEvent)
            }
            21 -> {
                Task.Companion.f(
                    dummyCrashlyticsUtil as ScheduledFuture<*>,
                    dummyAppUtilitiesLambda as TaskCompletionSource<*>
                )
            }
            22 -> {
                LoginButton.b(dummyCrashlyticsUtil as LoginButton, dummyAppUtilitiesLambda as FetchedAppSettings)
            }
            23 -> {
                LoginButton.d(dummyCrashlyticsUtil as String, dummyAppUtilitiesLambda as LoginButton)
            }
            24 -> {
                (dummyCrashlyticsUtil as JobInfoSchedulerService).jobFinished(dummyAppUtilitiesLambda as JobParameters, false)
            }
            25 -> {
                val r = dummyAppUtilitiesLambda as Runnable
                val currentThread = Thread.currentThread()
                val oldName = currentThread.getName()
                // The thread name is set from the supplier, and the old name is restored only if
                // that rename worked, even when the task throws.
                val worked = Callables.a((dummyCrashlyticsUtil as Supplier<*>).get() as String, currentThread)
                try {
                    r.run()
                } finally {
                    if (worked) {
                        Callables.a(oldName, currentThread)
                    }
                }
            }
            26 -> {
                val fragment = dummyCrashlyticsUtil as AdvancedNotebookFragment
                val toDelete = dummyAppUtilitiesLambda as List<*>
                // The message counts the items in the given list.
                val message = fragment.getString(R.string.deleted_notes, toDelete.size)
                val activity = ActivityUtils.activityOf(fragment)
                if (activity != null) {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                }
                // Checks are cleared and the notebook refreshed even when no activity is left to
                // show the toast.
                fragment.setAllItemsChecked(false)
                (fragment.application as ApplicationBase).refreshNotebook()
            }
            27 -> {
                val keyView = dummyCrashlyticsUtil as PrimarySecondaryKeyView
                val mainExecutor = dummyAppUtilitiesLambda as Executor
                // The press count is read before the 500 ms wait, so a release and a new press
                // during the wait ends the loop.
                val checkCount = keyView.pressCount
                // Repeats start after 500 ms and then come every 250 ms. Sleeping blocks the
                // calling thread, so this must not run on the main thread.
                Thread.sleep(500L)
                // repeat while the same press is still held
                while (keyView.isHeld && checkCount == keyView.pressCount) {
                    // Each repeat is posted to the given executor, not run on this thread.
                    mainExecutor.execute(KeypadLongPressTask(keyView, 1))
                    Thread.sleep(250L)
                }
            }
            else -> {
                MetadataViewObserver.a(dummyCrashlyticsUtil as View, dummyAppUtilitiesLambda as MetadataViewObserver)
            }
        }
    }
}
