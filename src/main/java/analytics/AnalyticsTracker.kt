package analytics

import android.content.Context
import bolts.Task
import bolts.TaskCompletionSource
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * The remote configuration the app reads (policy-notice dates). initTask completes once the
 * values are fetched and active; until then getString answers from the defaults.
 */
class AnalyticsTracker(context: Context) {
    private val remoteConfig = FirebaseRemoteConfig.getInstance()
    val initTask: Task<Void?>

    init {
        remoteConfig.setDefaultsAsync(
            mapOf<String, Any>(
                "user_notification_confirm_text" to "",
                "user_notification_confirm_time_stamp" to "",
                "user_notification_confirm_expiration" to ""
            )
        )
        val source = TaskCompletionSource<Void?>()
        // The listener runs on success and on failure alike, so initTask always completes; its
        // completion does not mean that the fetch worked.
        remoteConfig.fetchAndActivate().addOnCompleteListener { source.trySetResult(null) }
        initTask = source.task
    }

    fun getString(key: String): String = remoteConfig.getString(key)
}
