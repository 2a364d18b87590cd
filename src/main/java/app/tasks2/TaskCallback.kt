package app.tasks2

import bolts.TaskCompletionSource
import app.graph.HomeFragmentCallbacks
import app.install.ActivityUtils
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.graphingcalculator.fragments.HomeFragment

/**
 * Hears whether the in-app review request succeeded and launches the review flow (GraphLoader 0).
 * (Its other callbacks are library code, kept in TaskCallback.lib.kt.)
 */
class TaskCallback(
    val holder: Any?,
    val primary: Any?,
    val secondary: Any?,
    val kind: Int,
) : OnCompleteListener<ReviewInfo> {

    override fun onComplete(task: Task<ReviewInfo>) {
        val fragment = holder as HomeFragment
        val complete = primary as TaskCompletionSource<Boolean>
        val manager = secondary as ReviewManager
        // Completion is decided here; task.isSuccessful chooses the launch branch, otherwise only the
        // exception path settles complete.
        if (task.isSuccessful) {
            val reviewInfo = task.result
            val activity = ActivityUtils.findActivity(fragment)
            if (activity == null) {
                // With no activity available the review flow cannot be launched, so the caller
                // receives false.
                complete.trySetResult(false)
            } else {
                val launchTask = manager.launchReviewFlow(activity, reviewInfo)
                launchTask.addOnCompleteListener(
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
}
