// Library branches of the merged dispatcher TaskCallback.kt, moved here unchanged: nothing in the app
// passes their flags and they can't compile against the served libraries. Kept out of the build.
import androidx.fragment.app.u0_2
import androidx.transition.Transition
import app.cancellation.CancelListener
import com.google.android.datatransport.runtime.EventInternal
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Tasks
import com.google.firebase.installations.InstallationTokenResult
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigClientException
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient
import com.google.firebase.remoteconfig.internal.rollouts.RolloutsStateSubscriptionsHandler
import com.google.firebase.remoteconfig.interop.rollouts.RolloutsStateSubscriber
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
    /**
     * Kind 1 stores no cancel runnable in holder, so onCancel takes its fallback path for this
     * kind.
     */
    constructor(transition: Transition, completeRunnable: u0_2) : this(null, transition, completeRunnable, 1)


    /**
     * execute stores the event for the context before asking the work scheduler to schedule with
     * the argument 1. The scheduled work therefore runs after the event is already in the store.
     */
    override fun execute(): Any? {
        val scheduler = holder as DefaultScheduler
        val eventStore = scheduler.eventStore
        val event = secondary as EventInternal
        val transportContext = primary as TransportContext
        eventStore.persist(transportContext, event)
        scheduler.workScheduler.schedule(transportContext, 1)
        return null
    }

    /**
     * Kind 3 decides whether a fetched config should be activated. Any other kind opens the
     * realtime HTTP connection from an auth-token task and an ID task.
     */
    override fun then(task: Task<Any?>): Any? {
        if (kind == 3) {
            val config = holder as FirebaseRemoteConfig
            val fetchTask = primary as Task<*>
            // A failed fetch, or one with no result, resolves to false without touching the stored
            // config.
            if (fetchTask.q() && fetchTask.result != null) {
                val fetchedContainer = fetchTask.result as ConfigContainer
                val activatedTask = secondary as Task<*>
                if (activatedTask.q()) {
                    val activatedContainer = activatedTask.result as ConfigContainer?
                    if (activatedContainer != null && fetchedContainer.c == activatedContainer.c) {
                        return Tasks.forResult(false)
                    }
                }
                // Otherwise the fetched container is handed to config.d.d. The task this returns
                // is chained on executor config.b with a continuation built from config, and the
                // chained task is the result.
                val putTask = config.d.d(fetchedContainer)
                return putTask.i(config.b, com.google.firebase.remoteconfig.b_2(config))
            }
            return Tasks.forResult(false)
        } else {
            val client = holder as ConfigRealtimeHttpClient
            val tokenTask = primary as Task<*>
            // The token is checked before the ID, so when both fail only the token failure is
            // reported, with the task's exception as the cause.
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
            val connection: HttpURLConnection = try {
                val url: URL? = try {
                    URL(client.c(client.l))
                } catch (e: MalformedURLException) {
                    Log.e("FirebaseRemoteConfig", "URL is malformed")
                    null
                }
                // openConnection only creates the connection object. client.i then gets it with
                // the installation ID and the token before it is returned. An IOException while
                // opening becomes a failed task.
                val opened = url!!.openConnection() as HttpURLConnection
                val token = (tokenTask.result as InstallationTokenResult).token
                client.i(opened, idTask.result as String, token)
                opened
            } catch (e: IOException) {
                return Tasks.forException<Any>(
                    FirebaseRemoteConfigClientException("Failed to open HTTP stream connection", e),
                )
            }
            // The task's result is the prepared connection, not data read from it.
            return Tasks.forResult(connection)
        }
    }

    /**
     * A non-null holder runnable handles cancellation alone. The transition and the completion
     * runnable are then left to it.
     */
    override fun onCancel() {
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
     * onSuccess ignores its argument and reads the activated task's result instead. A null
     * container publishes nothing. Otherwise handler.b.a turns it into a state, which is delivered
     * to the subscriber on executor handler.c as a kind-1 TaskRunnable.
     */
    override fun onSuccess(result: Any?) {
        val activatedTask = primary as Task<*>
        val subscriber = secondary as RolloutsStateSubscriber
        val handler = holder as RolloutsStateSubscriptionsHandler
        try {
            val container = activatedTask.result as ConfigContainer?
            if (container != null) {
                val state = handler.b.a(container)
                handler.c.execute(TaskRunnable(subscriber, state, 1))
            }
        } catch (e: FirebaseRemoteConfigException) {
            // A FirebaseRemoteConfigException from building the state is only logged, so the
            // subscription stays active.
            Log.w(
                "FirebaseRemoteConfig",
                "Exception publishing RolloutsState to subscriber. Continuing to listen for changes.",
                e,
            )
        }
    }
import android.util.Log
