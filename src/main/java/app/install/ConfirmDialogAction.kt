/*
 * Runnable that builds and shows the install confirmation, resolving the button labels when it
 * runs and passing the stored action as the positive callback.
 */
package app.install

import android.app.Activity
import com.dralaro.symbolablibrary.R as AppResources

class ConfirmDialogAction(
    val activity: Activity,
    val text: String,
    val posId: Int,
    val negId: Int,
    val action: Runnable
) : Runnable {
    override fun run() {
        val positive = activity.getString(posId)
        val runnable = Runnable { action.run() }
        val neutral = activity.getString(negId)

        ActivityUtils.showConfirmation(activity, text, positive, AppResources.string.no_cancel, runnable::run, neutral = neutral)
    }
}
