/*
 * Builds the account section at the top of the settings list and keeps the page header's name
 * label and shadow in step with scrolling. The init block inflates the header layout and adds it
 * to targetListView as a non-selectable header. It then binds the header's views, wires the
 * edit-profile and log-in buttons and a scroll listener, and attaches the profile avatar fragment.
 * updateForScroll uses the list's scroll position and the login state to decide whether the outer
 * header shows the name label and whether it casts elevation.
 */
package com.dralaro.symbolablibrary.ui.activities.settings

import app.accountsettings.HeaderScrollListener
import app.accountsettings.SettingsHeaderClickListener
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.AppContextProvider
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.fragments.AvatarViewFragment
import com.dralaro.symbolablibrary.ui.fragments.AvatarViewMode
import app.listing.UrlLauncher
import java.text.DateFormat

/**
 * The class has no (Context, AttributeSet) constructor, so it can only be built in code; the lint
 * warning for that is suppressed.
 */
@SuppressLint("ViewConstructor")
class SettingsHeaderView(
    application: GraphingCalculatorApp,
    menuListener: UrlLauncher,
    private val targetListView: ListView,
    private val header: View,
    val headerNameLabel: TextView,
    childFragmentManager: FragmentManager,
    context: Context
) : LinearLayout(context, null, 0) {
    val application: AppContextProvider
    val menuListener: UrlLauncher
    val accountName: TextView
    val accountEmail: TextView
    val accountSince: TextView
    val editProfileButton: Button
    val haveAccountLogIn: View
    val featuresBackground: View
    val dateFormat: DateFormat

    fun updateForScroll(firstVisibleItem: Int) {
        val rect = Rect()
        accountName.getHitRect(rect)
        val firstVisibleChild = targetListView.getChildAt(0)
        // The name label is hidden when logged out, or while the list is at item 0 and the first
        // child has scrolled up by no more than accountName's bottom edge. For example, with a
        // bottom of 120 and a child top of -80, 80 <= 120, so the label is hidden; at a top of
        // -150 it shows.
        val visibility = if (!(application as ApplicationBase).userAccountModel.isLoggedIn || (firstVisibleItem < 1 && (firstVisibleChild == null || (-firstVisibleChild.top) <= rect.bottom))) View.GONE else View.VISIBLE
        headerNameLabel.visibility = visibility
        // Elevation is zero only while firstVisibleItem is at most 1 and the first child is
        // missing or unscrolled (top at 0 or below); any further scroll applies header_elevation.
        header.elevation = if (firstVisibleItem <= 1 && (firstVisibleChild == null || (-firstVisibleChild.top) <= 0)) 0.0f else resources.getDimension(R.dimen.header_elevation)
    }

    companion object {
        private const val defaultValue = 0
    }

    init {
        this.application = application
        this.menuListener = menuListener
        this.dateFormat = DateFormat.getDateInstance(2)
        val headerView = View.inflate(context, R.layout.view_settings_header, null)
        // The inflated layout, not this LinearLayout, is what appears in the list; it is added
        // with no data and is not selectable.
        targetListView.addHeaderView(headerView, null, false)
        // The !! makes construction fail with a NullPointerException if the header layout lacks
        // any of these ids.
        accountName = headerView.findViewById<TextView>(R.id.account_name)!!
        accountEmail = headerView.findViewById<TextView>(R.id.account_email)!!
        accountSince = headerView.findViewById<TextView>(R.id.account_since)!!
        editProfileButton = headerView.findViewById<Button>(R.id.edit_profile_button)!!
        haveAccountLogIn = headerView.findViewById<View>(R.id.have_an_account_log_in)!!
        featuresBackground = headerView.findViewById<View>(R.id.features_background)!!
        editProfileButton.setOnClickListener(SettingsHeaderClickListener(this, 0))
        headerView.findViewById<View>(R.id.log_in_btn).setOnClickListener(SettingsHeaderClickListener(this, 1))
        targetListView.setOnScrollListener(HeaderScrollListener(this))
        val avatarView = AvatarViewFragment.newInstance(AvatarViewMode.Profile)
        // The avatar fragment is tagged so it can be found by its "AvatarView" tag later; one
        // restored with the page is reused.
        if (childFragmentManager.findFragmentByTag("AvatarView") == null) {
            childFragmentManager.beginTransaction().add(R.id.avatar_target, avatarView, "AvatarView").commit()
        }
        // Called last, after every field is assigned, to set the initial label visibility and
        // elevation as if the list were at its top.
        updateForScroll(0)
    }
}
