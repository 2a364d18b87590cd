package app.tasks

import com.google.android.material.tabs.TabLayout
import com.dralaro.graphingcalculator.activities.MainActivity
import com.dralaro.symbolablibrary.ui.fragments.MainAppFragment
import app.crop.CropUtils.Companion.tintDrawable

/**
 * Routes tab events from the activity's tab bar to its view pager, and refreshes the current page
 * and the tab icon tints.
 */
class MainTabSelectionListener(private val activity: MainActivity) : TabLayout.OnTabSelectedListener {
  // Nothing to do for this tab event.
  override fun onTabReselected(tab: TabLayout.Tab) {}

  // Tints the tab icon with the activity's unselected color.
  override fun onTabUnselected(tab: TabLayout.Tab) {
    val drawable = tab.icon
    if (drawable != null) {
      drawable.tintDrawable(activity.unselectedTabColor)
    }
  }

  // Shows the tab's page, refreshes the tabs, applies the current fragment's state and tints the icon.
  override fun onTabSelected(tab: TabLayout.Tab) {
    val index = tab.position
    activity.viewPager.setCurrentItem(index)
    activity.refreshTabs()

    val fragment: MainAppFragment? = activity.pagerAdapter?.currentTab

    // A fragment that is not attached yet cannot apply state now, so both flags are set and the
    // work is left for the fragment to do once it attaches.
    if (fragment != null) {
      if (fragment.attached) {
        fragment.applyState(true)
      } else {
        fragment.pendingAttach = true
        fragment.pendingState = true
      }
    }

    val drawable = tab.icon
    if (drawable != null) {
      drawable.tintDrawable(activity.selectedTabColor)
    }
  }

}
