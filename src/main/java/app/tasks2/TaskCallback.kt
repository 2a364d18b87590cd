package app.tasks2

import android.util.Log
import androidx.fragment.app.u0_2
import androidx.transition.Transition
import app.cancellation.CancelListener
import app.completion.TaskSource
import app.graph.HomeFragmentCallbacks
import app.install.ActivityUtils
import com.google.android.datatransport.runtime.EventInternal
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.installations.InstallationTokenResult
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigClientException
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient
import com.google.firebase.remoteconfig.internal.rollouts.RolloutsStateSubscriptionsHandler
import com.google.firebase.remoteconfig.interop.rollouts.RolloutsStateSubscriber
import com.dralaro.graphingcalculator.fragments.HomeFragment
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

class TaskCallback(
    val holder: Any?,
    val primary: Any?,
    val secondary: Any?,
    val kind: Int,
) : OnSuccessListener<Any?>, CancelListener, OnCompleteListener<Any?>,
    Continuation<Any?, Any?>, SynchronizationGuard.CriticalSection<Any?> {

    constructor(transition: Transition, completeRunnable: u0_2) : this(null, transition, completeRunnable, 1)

    override fun onComplete(task: Task<Any?>) {
        val fragment = holder as HomeFragment
        val complete = primary as TaskSource
        val manager = secondary as ReviewManager
        // Completion is decided here; task.q() chooses the launch branch, otherwise only the
        // exception path settles complete.
        if (task.q()) {
            val reviewInfo = task.result as ReviewInfo
            val activity = ActivityUtils.fragmentActivity(fragment)
            if (activity == null) {
                // With no activity available the review flow cannot be launched, so the caller
                // receives false.
                complete.trySetResult(false)
            } else {
                val launchTask = manager.launchReviewFlow(activity, reviewInfo)
                launchTask.b(
                    HomeFragmentCallbacks(
                        fragment,
                        4,
                    ),
                )
                // Set to true as soon as the flow is requested; it does not wait for launchTask to
                // finish.
                complete.trySetResult(true)
            }
        } else {
            // When the branch is taken with no exception, complete is left unset.
            val reviewException = task.exception
            if (reviewException != null) {
                FirebaseCrashlytics.getInstance().recordException(reviewException)
                complete.trySetResult(false)
            }
        }
    }

    /**
     * Runs as a SynchronizationGuard critical section, so persisting and scheduling happen under
     * the guard together.
     */
    override fun execute(): Any? {
        val scheduler = holder as DefaultScheduler
        val eventStore = scheduler.eventStore
        val event = secondary as EventInternal
        val transportContext = primary as TransportContext
        // The event is stored before work is scheduled, so the scheduled job can find it in the
        // store.
        eventStore.persist(transportContext, event)
        scheduler.workScheduler.schedule(transportContext, 1)
        return null
    }

    override fun then(task: Task<Any?>): Any? {
        // kind 3 activates fetched config; any other kind opens the realtime update connection.
        if (kind == 3) {
            val config = holder as FirebaseRemoteConfig
            val fetchTask = primary as Task<*>
            if (fetchTask.q() && fetchTask.result != null) {
                val fetchedContainer = fetchTask.result as ConfigContainer
                val activatedTask = secondary as Task<*>
                if (activatedTask.q()) {
                    val activatedContainer = activatedTask.result as ConfigContainer?
                    if (activatedContainer != null && fetchedContainer.c == activatedContainer.c) {
                        return Tasks.forResult(false)
                    }
                }
                val putTask = config.d.d(fetchedContainer)
                // The fetched container is stored first; the rest of activation continues on
                // config.b.
                return putTask.i(config.b, com.google.firebase.remoteconfig.b_2(config))
            }
            // A failed fetch or a null fetch result activates nothing.
            return Tasks.forResult(false)
        } else {
            val client = holder as ConfigRealtimeHttpClient
            val tokenTask = primary as Task<*>
            // The token is checked before the id; each failure keeps the underlying exception as
            // its cause.
            if (!tokenTask.q()) {
                return Tasks.forException<Any>(
                    FirebaseRemoteConfigClientException(
                        "Firebase Installations failed to get installation auth token for config update listener connection.",
                        tokenTask.exception,
                    ),
                )
            }
            val idTask = secondary as Task<*>
            if (!idTask.q()) {
                return Tasks.forException<Any>(
                    FirebaseRemoteConfigClientException(
                        "Firebase Installations failed to get installation ID for config update listener connection.",
                        idTask.exception,
                    ),
                )
            }
            // Any IOException while opening or configuring the connection becomes a
            // FirebaseRemoteConfigClientException instead of propagating.
            val connection: HttpURLConnection = try {
                val url: URL? = try {
                    URL(client.c(client.l))
                } catch (e: MalformedURLException) {
                    Log.e("FirebaseRemoteConfig", "URL is malformed")
                    null
                }
                val opened = url!!.openConnection() as HttpURLConnection
                val token = (tokenTask.result as InstallationTokenResult).token
                // The connection gets the installation id and token before it is handed to the
                // caller.
                client.i(opened, idTask.result as String, token)
                opened
            } catch (e: IOException) {
                return Tasks.forException<Any>(
                    FirebaseRemoteConfigClientException("Failed to open HTTP stream connection", e),
                )
            }
            return Tasks.forResult(connection)
        }
    }

    override fun onCancel() {
        // The Transition constructor leaves holder null, so those instances always take the branch
        // below.
        val cancelRunnable = holder as Runnable?

        if (cancelRunnable != null) {
            cancelRunnable.run()
        } else {
            // Without a cancel callback the transition is cancelled and completion runs directly
            (primary as Transition).cancel()
            (secondary as Runnable).run()
        }
    }

    /**
     * The success value is unused; the state is read from the activated task instead.
     */
    override fun onSuccess(result: Any?) {
        val activatedTask = primary as Task<*>
        val subscriber = secondary as RolloutsStateSubscriber
        val handler = holder as RolloutsStateSubscriptionsHandler
        try {
            val container = activatedTask.result as ConfigContainer?
            if (container != null) {
                val state = handler.b.a(container)
                // Delivery runs on handler.c, not on the thread that called onSuccess.
                handler.c.execute(TaskRunnable(subscriber, state, 1))
            }
        } catch (e: FirebaseRemoteConfigException) {
            Log.w(
                "FirebaseRemoteConfig",
                "Exception publishing RolloutsState to subscriber. Continuing to listen for changes.",
                e,
            )
        }
    }
}
