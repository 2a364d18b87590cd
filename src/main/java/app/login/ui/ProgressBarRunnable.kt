/*
 * Posted through runOnUiThread to show or hide the login activity's progress bar, since view
 * visibility must change on the main thread.
 */
package app.login.ui

import android.view.View
import com.dralaro.symbolablibrary.ui.activities.LoginActivity2021

class ProgressBarRunnable(private val activity: LoginActivity2021,
                          private val action: Int,
) : Runnable {

    override fun run() {
        when (action) {
            // 0 shows the progress bar, any other value hides it
            0 -> activity.progressBar.visibility = View.VISIBLE
            else -> activity.progressBar.visibility = View.GONE
        }
    }
}
