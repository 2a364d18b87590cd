/*
 * A callable that, when invoked, starts AddChangeEmailActivity from the held activity, with the
 * TargetEmail extra set to null.
 */
package app.listing

import android.app.Activity
import android.content.Intent
import com.dralaro.symbolablibrary.ui.activities.settings.AddChangeEmailActivity

class AddEmailLauncher(val activity: Activity) : () -> Unit {
    override fun invoke() {
        activity.startActivity(
            Intent(
                activity,
                AddChangeEmailActivity::class.java
            ).apply {
                // The cast gives the null a type, which picks the String overload of putExtra; the
                // extra is present but holds no address.
                putExtra("TargetEmail", null as String?)
            }
        )
    }
}
