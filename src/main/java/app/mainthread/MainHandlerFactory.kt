/*
 * Builds an asynchronous Handler for a Looper and, when the companion object loads, wraps one for
 * the main Looper in a MainThreadHandler. If that throws, the Throwable goes to
 * TaskErrorMapper.createFailure, and instance stays null unless that result is itself a
 * MainThreadHandler.
 */
package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import results.TaskErrorMapper
import java.lang.reflect.Constructor

internal abstract class MainHandlerFactory {

    companion object {
        @Volatile
        private var choreographer: Choreographer? = null
        private val instance: MainThreadHandler? = run {
            val result = try {
                MainThreadHandler(createMainHandler(Looper.getMainLooper()))
            }
            catch (e: Throwable) {
                TaskErrorMapper.createFailure(e)
            }
            result as? MainThreadHandler
        }

        // Builds an asynchronous Handler; before API 28 the hidden constructor is reached by reflection
        @JvmStatic
        fun createMainHandler(looper: Looper): Handler {
            // On API 28 and above, the public Handler.createAsync factory is called through
            // reflection.
            if (Build.VERSION.SDK_INT >= 28) {
                return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
            }
            val constructor: Constructor<Handler> = try {
                Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
            } catch (e: NoSuchMethodException) {
                // Without the hidden constructor, this falls back to an ordinary synchronous
                // Handler.
                return Handler(looper)
            }

            // The third argument true makes the Handler's messages asynchronous.
            return constructor.newInstance(looper, null, true)
        }
    }

}
