package app.accountsettings

import android.content.Intent
import android.view.View
import app.install.ctx
import app.listing.UrlLauncher
import com.dralaro.symbolablibrary.ui.activities.LoginActivity2021
import com.dralaro.symbolablibrary.ui.activities.settings.AccountDetailsActivity
import com.dralaro.symbolablibrary.ui.activities.settings.SettingsHeaderView

/**
 * Mode 0 opens account details when logged in or login otherwise; any other mode always opens
 * login.
 */
class SettingsHeaderClickListener(private val view: SettingsHeaderView, private val mode: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        with(this.view) {
            when (mode) {
                0 -> {
                    // This branch has an empty body, so control always falls through to the code
                    // below.
                    if (!app.accountStatus.requiresLogin() && !app.userAccountModel.isLoggedIn) {
                        // Nothing is done in this state.
                    }
                    // Throws if menuListener is not a UrlLauncher; nothing starts when no context
                    // is available.
                    with(menuListener as UrlLauncher) {
                        val triggers = listOf("Menu")
                        activity?.ctx()?.let {
                            if (app.userAccountModel.isLoggedIn) {
                                it.startActivity(Intent(it, AccountDetailsActivity::class.java))
                            } else {
                                LoginActivity2021.start("AccountDetails", it, false, false, triggers)
                            }
                        }
                    }
                }

                else -> {
                    with(menuListener as UrlLauncher) {
                        activity?.ctx()?.let {
                            LoginActivity2021.start("Login", it, false, false, listOf("Menu"))
                        }
                    }
                }
            }
        }
    }
}
