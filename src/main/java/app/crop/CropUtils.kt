/*
 * Attaches callbacks to bolts Tasks on a chosen executor and tints drawables in one color.
 */
package app.crop

import android.graphics.BlendMode
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.graphics.BlendModeColorFilter
import app.install.ExecutorWrapper
import app.install.FunctionCallback
import bolts.Continuation
import bolts.Task
import java.util.concurrent.Executor

// The app's task and drawable helpers (the library code once merged here is in CropUtils.lib.kt).
abstract class CropUtils {

    companion object {
        @JvmStatic
        fun <T, R> addContinuation(task2: Task<T>, executor: Executor, continuation: (Task<T>) -> R): Task<R> {
            // continueWith runs the callback whatever the task's outcome, including failure or
            // cancellation.
            return task2.continueWith(FunctionCallback(1, continuation), ExecutorWrapper(1, executor))
        }
        @JvmStatic
        fun <T, R> Task<T>.onSuccessOn(executor: Executor, continuation: (T) -> R): Task<R> {
            // onSuccess passes failure and cancellation through without calling the callback,
            // which receives only the result.
            return onSuccess(Continuation { continuation(it.result) }, ExecutorWrapper(0, executor))
        }
        @JvmStatic
        fun Drawable.tintDrawable(tintColor: Int) {
            // BlendModeColorFilter needs API 29; older versions use the PorterDuff overload with
            // the same SRC_IN tinting.
            if (Build.VERSION.SDK_INT >= 29) {
                setColorFilter(BlendModeColorFilter(tintColor, BlendMode.SRC_IN))
            } else {
                setColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
            }
        }
    }
}
