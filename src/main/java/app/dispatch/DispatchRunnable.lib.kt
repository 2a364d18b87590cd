// Library branches of the merged dispatcher DispatchRunnable.kt, moved here unchanged: nothing in the app
// passes their flags and they can't compile against the served libraries. Kept out of the build.
import android.app.job.JobParameters
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.window.layout.D_2
import androidx.window.layout.w_2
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
import fonts.FontResultCallback
import startup.AsyncHandlerFactory
import startup.ProfileInstallRunnable
import java.util.ArrayList
import java.util.Random
import java.util.TimerTask
import java.util.concurrent.ScheduledFuture
            /**
             * Kind 0 stamps every view's start tag with the current System.nanoTime() and then
             * clears every view's end tag; a tag id of -1 skips that step.
             */
            0 -> {
                val tags = target as ViewTimestampTags
                val views = argument as Array<View>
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
                val context = argument as Context
                // From API 28 the handler comes from AsyncHandlerFactory, below that it is a plain
                // Handler; both are bound to the main looper, so the runnable runs on the main
                // thread.
                val handler = if (Build.VERSION.SDK_INT >= 28) AsyncHandlerFactory.createAsync(Looper.getMainLooper())
                    else Handler(Looper.getMainLooper())
                // max(1000, 1) is 1000, so the draw is 0 to 999 and the runnable is posted 5000 to
                // 5999 ms later, e.g. a draw of 250 gives 5250 ms.
                val delay = Random().nextInt(Math.max(1000, 1))
                handler.postDelayed(ProfileInstallRunnable(context, 0), (delay + 5000).toLong())
            }
            /**
             * Kind 2 passes the typeface, which may be null, to the callback on whichever thread
             * runs this.
             */
            2 -> {
                (target as FontResultCallback).onTypefaceReady(
                    argument as Typeface?
                )
            }
            6 -> {
                val callbackWrapper = target as w_2
                val newLayoutInfo = argument as D_2
                callbackWrapper.c.accept(newLayoutInfo)
            }
            /**
             * Kinds 9 to 23 each hand the target and argument, cast to the types shown, to a
             * static member; a mismatched pair throws ClassCastException, so every kind must
             * arrive with exactly these types.
             */
            9 -> {
                AccessTokenManager.b(
                    target as AccessTokenManager,
                    argument as AccessToken.AccessTokenRefreshCallback
                )
            }
            10 -> {
                FacebookSdk.i(
                    target as Context,
                    argument as String
                )
            }
            11 -> {
                GraphRequest.Companion.b(
                    target as ArrayList<GraphRequest>,
                    argument as GraphRequestBatch
                )
            }
            12 -> {
                ProgressOutputStream.a(
                    target as GraphRequestBatch.Callback,
                    argument as ProgressOutputStream
                )
            }
            13 -> {
                AppEventQueue.b(
                    target as AccessTokenAppIdPair,
                    argument as AppEvent
                )
            }
            14 -> {
                AppEventQueue.d(
                    target as AccessTokenAppIdPair,
                    argument as SessionEventsState
                )
            }
            15 -> {
                AppEventsLoggerImpl.Companion.a(
                    target as Context,
                    argument as AppEventsLoggerImpl
                )
            }
            16 -> {
                // Kind 16 reads target as the activity name and passes it after the Bundle, the
                // reverse of the order in which the two arrive.
                val activityName = target as String
                CodelessLoggingEventListener.a(argument as Bundle, activityName)
            }
            17 -> {
                ViewIndexer.b(target as ViewIndexer, argument as TimerTask)
            }
            18 -> {
                ViewIndexer.a(target as String, argument as ViewIndexer)
            }
            19 -> {
                InAppPurchaseBillingClientWrapper.a(
                    target as InAppPurchaseBillingClientWrapper,
                    argument as Runnable
                )
            }
            20 -> {
                OnDeviceProcessingManager.a(target as String, argument as AppEvent)
            }
            21 -> {
                Task.Companion.f(
                    target as ScheduledFuture<*>,
                    argument as TaskCompletionSource<*>
                )
            }
            22 -> {
                LoginButton.b(target as LoginButton, argument as FetchedAppSettings)
            }
            23 -> {
                LoginButton.d(target as String, argument as LoginButton)
            }
            /**
             * Kind 24 reports the job as done; false tells JobScheduler not to reschedule it.
             */
            24 -> {
                (target as JobInfoSchedulerService).jobFinished(argument as JobParameters, false)
            }
            25 -> {
                val r = argument as Runnable
                // The thread's current name is captured before the first call; only when that call
                // returns true is the second call made with the old name, and the finally makes it
                // happen even when the runnable throws.
                val currentThread = Thread.currentThread()
                val oldName = currentThread.getName()
                // The name passed in is the supplier's value, which must be a String or the cast
                // throws before the runnable starts.
                val worked = Callables.a((target as Supplier<*>).get() as String, currentThread)
                try {
                    r.run()
                } finally {
                    if (worked) {
                        Callables.a(oldName, currentThread)
                    }
                }
            }
            else -> {
                // Every kind not handled above, such as 3, 4, 5, 7, 8 or any above 25, lands here
                // and needs a View target and a MetadataViewObserver argument.
                MetadataViewObserver.a(target as View, argument as MetadataViewObserver)
            }
