// Library branches of the merged dispatcher DeferredRunnable.kt, moved here unchanged: nothing in the app
// passes their flags and they can't compile against the served libraries. Kept out of the build.
import android.content.Context
import android.net.ConnectivityManager
import app.sync.GuardedCall
import com.facebook.internal.a_2
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.synchronization.SynchronizationException
import java.util.Objects

  /**
   * Kind 1 packs the uploader, context, attempt count and completion runnable into the generic
   * slots read by the else branch.
   */
  constructor(uploader: Uploader, context: TransportContext, attempt: Int, runnable: Runnable) : super() {
    primary = uploader
    secondary = context
    position = attempt
    payload = runnable
    kind = 1
  }
      else -> {
        // Other kinds make one upload attempt. The guard first runs an event-store call. With an
        // active, connected network the uploader's a method handles the attempt; offline, a
        // guarded action built from the same three values runs instead.
        val uploader = primary as Uploader
        val context = secondary as TransportContext
        var attempt = position
        val runnable = payload as Runnable
        val syncGuard = uploader.f
        try {
          val eventStore = uploader.c
          Objects.requireNonNull(eventStore)
          val fetch = GuardedCall(6, eventStore)
          syncGuard.a(fetch)
          val connectivityManager = uploader.a.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
          val activeNetwork = connectivityManager.activeNetworkInfo
          if (activeNetwork != null && activeNetwork.isConnected) {
            uploader.a(context, attempt)
          } else {
            val action = a_2(uploader, context, attempt)
            syncGuard.a(action)
          }
        } catch (sync: SynchronizationException) {
          // A SynchronizationException hands the context to uploader.d with the attempt count
          // raised by one, for example 2 becomes 3.
          uploader.d.a(context, ++attempt)
        } finally {
          // The completion runnable runs on every path: online, offline or failed.
          runnable.run()
        }
      }
