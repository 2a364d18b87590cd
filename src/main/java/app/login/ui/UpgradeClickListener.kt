package app.login.ui

import android.view.View
import com.dralaro.symbolablibrary.ui.activities.UpgradeActivity2021

public class UpgradeClickListener(private val activity: UpgradeActivity2021, private val mode: Int) : View.OnClickListener {
    public override fun onClick(v: View) {
        when (mode) {
            0 -> {
                // The selected entry's target type no longer exists, so any non-null entry fails the cast.
                if (activity.subscriptionOptions.get(activity.selectedOption) != null) {
                    throw ClassCastException()
                }
            }

            else -> {
                // Any mode but 0 counts as a cancelled subscription and is logged before closing.
                activity.logSubscribeCancelled()
                activity.finish()
            }

        }
    }

}
