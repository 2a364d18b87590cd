package app.login.ui

import android.view.View
import com.dralaro.symbolablibrary.ui.activities.UpgradeActivity2021

public class UpgradeClickListener(private val activity: UpgradeActivity2021, private val mode: Int) : View.OnClickListener {
    public override fun onClick(v: View) {
        when (mode) {
            0 -> {
                // Opens the store's purchase of the selected plan; the store's answer goes to the billing manager.
                activity.billingManager.purchase(activity, activity.selectedOption)
            }

            else -> {
                // Any mode but 0 counts as a cancelled subscription and is logged before closing.
                activity.logSubscribeCancelled()
                activity.finish()
            }

        }
    }

}
