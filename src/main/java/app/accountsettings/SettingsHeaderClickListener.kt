/*
 * Handles taps on the settings header by mode. Mode 0 opens AccountDetailsActivity for a logged-in
 * user and otherwise starts login with the "AccountDetails" source. Any other mode always starts
 * login with "Login". Both paths pass "Menu" as the only trigger.
 */
package app.accountsettings

import android.content.Intent
import android.view.View
import app.install.ActivityUtils
import app.listing.UrlLauncher
import com.dralaro.symbolablibrary.ui.activities.LoginActivity2021
import com.dralaro.symbolablibrary.ui.activities.settings.AccountDetailsActivity
import com.dralaro.symbolablibrary.ui.activities.settings.SettingsHeaderView

class SettingsHeaderClickListener(private val view: SettingsHeaderView, private val mode: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        with(this.view) {
            when (mode) {
                0 -> {
                    if (!application.userAccountModel.isLoggedIn) {
                        // Nothing is done in this state.
                    }
                    // Nothing starts when no activity is available.
                    with(menuListener as UrlLauncher) {
                        val triggers = listOf("Menu")
                        // findActivity resolves an Activity from activity. When it gives null,
                        // nothing is started and the tap is dropped silently.
                        ActivityUtils.findActivity(activity)?.let {
                            if (application.userAccountModel.isLoggedIn) {
                                it.startActivity(Intent(it, AccountDetailsActivity::class.java))
                            } else {
                                LoginActivity2021.start("AccountDetails", it, false, false, triggers)
                            }
                        }
                    }
                }

                else -> {
                    // As in mode 0, this cast throws ClassCastException if menuListener is not a
                    // UrlLauncher.
                    with(menuListener as UrlLauncher) {
                        ActivityUtils.findActivity(activity)?.let {
                            LoginActivity2021.start("Login", it, false, false, listOf("Menu"))
                        }
                    }
                }
            }
        }
    }
}
