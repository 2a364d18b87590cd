package app.login.ui

import com.dralaro.symbolablibrary.ui.activities.SplashActivity
import tasks.ResultCallback
import tasks.Task2
import java.lang.ref.WeakReference

/**
 * Holds the activity weakly so a pending task does not keep a finished splash screen in memory.
 */
public class SplashCallback(private val weakReference: WeakReference<SplashActivity>, public val field: Int) : ResultCallback {

    /**
     * Both branches do the same thing: go to main if the splash activity is still alive, else
     * return null.
     */
    public override fun onComplete(task: Task2): Any? {
        when (field) {
            0 -> {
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
