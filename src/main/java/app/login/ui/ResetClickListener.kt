/*
 * Click handler for ResetActivity. Mode 0 sends the typed email to the network client as a
 * password reset request, with the activity's controller receiving the result; any other mode
 * closes the screen.
 */
package app.login.ui

import android.view.View
import com.dralaro.symbolablibrary.networking.NetworkClient
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.activities.ResetActivity
import com.dralaro.symbolablibrary.interfaces.IApplication

public class ResetClickListener(public val activity: ResetActivity, public val mode: Int) : View.OnClickListener {
    public override fun onClick(v: View) {
        when (mode) {
            0 -> {
                // Both emailField and controller are forced non-null, so a click before they are
                // set throws.
                val email: String = activity.emailField!!.text.toString()
                val app = activity.application as IApplication
                (app as ApplicationBase).networkClient.requestPasswordReset(email, activity.controller!!)
            }

            else -> {
                activity.finish()
            }

        }
    }

}
