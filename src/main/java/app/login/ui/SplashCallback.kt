/*
 * Bolts continuation that, once the preceding task completes, moves the splash screen on through
 * navigateToMain; both values of field behave the same.
 */
package app.login.ui

import com.dralaro.symbolablibrary.ui.activities.SplashActivity
import bolts.Continuation
import bolts.Task
import java.lang.ref.WeakReference

public class SplashCallback(private val weakReference: WeakReference<SplashActivity>, public val field: Int) : Continuation<Void, Any?> {

    public override fun then(task: Task<Void>): Any? {
        when (field) {
            0 -> {
                // The weak reference does not keep the activity alive; if it has been collected,
                // nothing happens and the continuation returns null instead of Unit.
                val splashActivity: SplashActivity? = weakReference.get()
                return if (splashActivity != null) {
                    splashActivity.navigateToMain()
                    Unit
                } else null
            }

            else -> {
                val splashActivity: SplashActivity? = weakReference.get()
                return if (splashActivity != null) {
                    splashActivity.navigateToMain()
                    Unit
                } else null
            }

        }
    }

}
