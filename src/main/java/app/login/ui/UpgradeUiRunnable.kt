/*
 * Runnable for UpgradeActivity2021. Field 0 shows a long toast about failing to reach the Play
 * Store on the activity that ActivityUtils.findActivity returns, and is skipped if there is none;
 * any other value recreates the activity.
 */
package app.login.ui

import android.app.Activity
import android.widget.Toast
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.ui.activities.UpgradeActivity2021
import app.install.ActivityUtils

public class UpgradeUiRunnable(private val activity: UpgradeActivity2021, public val field: Int) : Runnable {
    public override fun run() {
        when (field) {
            0 -> {
                val current: Activity? = ActivityUtils.findActivity(activity)
                if (current != null) {
                    Toast.makeText(current, R.string.error_connecting_to_play_store, Toast.LENGTH_LONG).show()
                }
            }

            else -> {
                activity.recreate()
            }

        }
    }

}
