/*
 * Performs one of several UI refresh jobs, chosen by kind, on a target object of the matching
 * type. The jobs are refreshing the account model, building the information menu list, filling the
 * settings header, invalidating an options menu, reporting an avatar upload failure, refreshing
 * account screens, updating subscription views, and showing the user's avatar. The runner holds no
 * state beyond kind and target, and each run casts target anew. A mismatched pair therefore fails
 * with a ClassCastException. Most branches touch views, so the runnable has to be run where view
 * access is allowed, normally the main thread.
 */
package app.tasks

import android.content.Context
import android.view.View
import androidx.activity.ComponentActivity
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.fragments.InformationPageFragment
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.models.UserAccountModel
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.activities.settings.AccountDetailsActivity
import com.dralaro.symbolablibrary.ui.activities.settings.ManageSubscriptionsActivity
import com.dralaro.symbolablibrary.ui.fragments.AvatarViewFragment
import com.dralaro.symbolablibrary.utils.DralaroBitmapFactory
import app.AppContextProvider
import app.accountsettings.ActivityRefresher
import app.graph.MenuActionFunction
import app.install.ActivityUtils
import app.listing.InformationItem
import app.listing.InformationListAdapter
import logging.CrashlyticsLogger

/**
 * Both kind and target are fixed at construction, and target must be the type that the kind's
 * branch casts to.
 */
class TaskRunner(
    val kind: Int,
    val target: Any,
) : Runnable {

    /**
     * Kinds 4 to 7 have no branch and, like any other unlisted value, fall into the avatar branch
     * at the end.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val e = target as InformationPageActionHandler
                // The account model refresh is issued before the fragment's onReady. If
                // activityRef.get() returns null, the chain stops without any effect.
                GraphingCalculatorApp.instance.userAccountModel.refresh()
                e.activityRef.get()?.pagerAdapter?.informationPageFragment?.onReady()
            }
            1 -> {
                val e = target as InformationListAdapter
                val resources = e.activity.resources
                val list = ArrayList<InformationItem>()
                // Each row takes its title from a string resource, and only the RATE row also
                // takes a second string as its subtitle.
                val string1 = resources.getString(2131886285)
                // Menu order is fixed by insertion order, and each MenuActionFunction index (0 to
                // 8) must match the row it is attached to.
                list.add(InformationItem(string1, "", "CHANGE_PASSWORD", MenuActionFunction(e, 0)))
                val string2 = resources.getString(2131886181)
                list.add(InformationItem(string2, "", "ACCOUNT_MANAGEMENT", MenuActionFunction(e, 1)))
                val string3 = resources.getString(2131886845)
                list.add(InformationItem(string3, "", "SETTINGS", MenuActionFunction(e, 2)))
                val string4 = resources.getString(2131886882)
                val string5 = resources.getString(2131886881)
                list.add(InformationItem(string4, string5, "RATE", MenuActionFunction(e, 3)))
                val string6 = resources.getString(2131886360)
                list.add(InformationItem(string6, "", "CONTACT_US", MenuActionFunction(e, 4)))
                val string7 = resources.getString(2131886128)
                list.add(InformationItem(string7, "", "PRIVACY POLICY", MenuActionFunction(e, 5)))
                val string8 = resources.getString(2131886142)
                list.add(InformationItem(string8, "", "TERMS OF USE", MenuActionFunction(e, 6)))
                val string9 = resources.getString(2131886796)
                list.add(InformationItem(string9, "", "LICENSES", MenuActionFunction(e, 7)))
                // LOG_OUT is appended last and only for a logged-in user, so the menu has 8 rows
                // signed out and 9 signed in. It is also the only row built with the extra true
                // argument.
                if ((e.application as ApplicationBase).userAccountModel.isLoggedIn) {
                    val string10 = resources.getString(2131886593)
                    list.add(InformationItem(string10, "", "LOG_OUT", MenuActionFunction(e, 8), true))
                }
                // Assigning items replaces the whole list in one step.
                e.items = list
            }
            2 -> {
                val i = InformationPageFragment.DEFAULT_FLAG
                val e = target as InformationPageFragment
                // The account list is notified even when the header view is missing.
                e.accountAdapter.notifyDataSetChanged()
                val view = e.settingsHeaderView
                // The header is updated only when both the view and its context exist; otherwise
                // only the adapter notification takes effect.
                if (view != null) {
                    val context: Context? = view.context
                    if (context != null) {
                        // These two panels are hidden in both the signed-in and the signed-out
                        // state.
                        view.featuresBackground.visibility = View.GONE
                        view.haveAccountLogIn.visibility = View.GONE
                        val base = view.application as ApplicationBase
                        val loggedIn = base.userAccountModel.isLoggedIn
                        val actionButton = view.editProfileButton
                        val nameView = view.accountName
                        val emailView = view.accountEmail
                        val memberSinceView = view.accountSince
                        if (loggedIn) {
                            val data = base.userAccountModel.userData
                            // When the user is logged in but userData is null, nothing further
                            // changes, and name, email and date keep their earlier text and
                            // visibility.
                            if (data != null) {
                                // The full name is the first and last name joined by one space,
                                // for example "Jane Doe", and it is written to both the header
                                // label and the name view.
                                val fullName = "${data.firstName} ${data.lastName}"
                                view.headerNameLabel.text = fullName
                                nameView.text = fullName
                                nameView.visibility = View.VISIBLE
                                // This view is made visible here and hidden again below when there
                                // is no registration date.
                                memberSinceView.visibility = View.VISIBLE
                                actionButton.setText(R.string.edit_profile)
                                val email = data.email
                                // Only a non-null blank email hides the field. In every other case
                                // the field is shown with data.email as its text.
                                if (email != null && email.isBlank()) {
                                    emailView.visibility = View.GONE
                                } else {
                                    emailView.text = data.email
                                    emailView.visibility = View.VISIBLE
                                }
                                val createdAt = data.registrationDate
                                if (createdAt != null) {
                                    // The registration date is formatted with the header's
                                    // dateFormat and inserted into the since string resource.
                                    memberSinceView.text =
                                        context.getString(R.string.since, view.dateFormat.format(createdAt))
                                    memberSinceView.visibility = View.VISIBLE
                                } else {
                                    memberSinceView.visibility = View.GONE
                                }
                            }
                        } else {
                            // Signed out: the personal fields are hidden and the button is
                            // relabeled to sign in.
                            nameView.visibility = View.GONE
                            emailView.visibility = View.GONE
                            memberSinceView.visibility = View.GONE
                            actionButton.setText(R.string.sign_in)
                        }
                    }
                }
            }
            // Asks the activity to rebuild its options menu.
            3 -> (target as ComponentActivity).invalidateMenu()
            8 -> {
                val companion = AccountDetailsActivity.Companion
                val e = target as AccountDetailsActivity
                // The progress indicator is hidden before the failure message is shown.
                e.avatarProgress.visibility = View.GONE
                ActivityUtils.showMessage(e, e.getString(R.string.avatar_failed_update))
            }
            9 -> {
                // The refresh happens only if the referenced activity still exists. A non-null
                // activity of another type fails the cast.
                val e = target as ActivityRefresher
                (e.activityRef.get() as AccountDetailsActivity?)?.refreshContent()
            }
            10 -> (target as ManageSubscriptionsActivity).updateSubscriptionViews()
            else -> {
                val companion = AvatarViewFragment.Companion
                val e = target as AvatarViewFragment
                // All three avatar views start hidden. The code below then shows the bitmap view
                // alone, the stock avatar with its container, or nothing at all.
                e.stockContainer.visibility = View.GONE
                e.stockAvatar.visibility = View.GONE
                e.bitmapAvatar.visibility = View.GONE
                // Without an activity, or with an application that is not an AppContextProvider,
                // every avatar view stays hidden.
                val activity = ActivityUtils.findActivity(e)
                val application = activity?.application
                (application as? AppContextProvider)?.let { appContextProvider ->
                    val userData =
                        (appContextProvider as ApplicationBase).userAccountModel.userData
                    val encodedImageString = userData?.avatarBase64
                    // An encoded image takes priority over the stock choice, and a successful
                    // decode returns early so the stock path is skipped.
                    if (encodedImageString != null) {
                        try {
                            val bitmap = DralaroBitmapFactory.fromDataUrl(encodedImageString)
                            val b = RoundedBitmapDrawableFactory.create(e.resources, bitmap)
                            // A circular drawable has a corner radius of half the shorter side,
                            // for example 40 for an 80 by 120 bitmap.
                            b.isCircular = true
                            e.bitmapAvatar.setImageDrawable(b)
                            e.bitmapAvatar.visibility = View.VISIBLE
                            return
                        } catch (npe: NullPointerException) {
                            CrashlyticsLogger.log(
                                FirebaseCrashlytics.getInstance(),
                                4,
                                "AvatarView",
                                "got NPE on reading image: ${npe.message}"
                            )
                        }
                    }

                    // With no user data the default monochrome avatar is used; otherwise
                    // avatarStockChoice indexes avatarResources.
                    val avatarResource = if (userData != null) {
                        val avatarStockChoice = userData.avatarStockChoice
                        val avatarResources = e.avatarResources
                        // For example, with 6 resources the choices 0 to 5 are valid. A choice of
                        // 6 or -1 is logged, and the branch returns with every avatar view still
                        // hidden.
                        if (avatarStockChoice !in avatarResources.indices) {
                            CrashlyticsLogger.log(
                                FirebaseCrashlytics.getInstance(),
                                4,
                                "AvatarView",
                                "User avatar choice out of range: $avatarStockChoice"
                            )
                            return
                        }
                        avatarResources[avatarStockChoice]
                    } else {
                        R.drawable.avatar_1_monochrome
                    }

                    // The stock avatar and its container are made visible together.
                    e.stockAvatar.setImageResource(avatarResource)
                    e.stockAvatar.visibility = View.VISIBLE
                    e.stockContainer.visibility = View.VISIBLE
                }
            }
        }
    }
}
