package app.tasks

import com.google.android.material.tabs.TabLayout
import com.dralaro.graphingcalculator.activities.MainActivity
import com.dralaro.symbolablibrary.ui.fragments.MainAppFragment
import app.crop.CropUtils

/**
 * Routes tab events from the activity's tab bar to its view pager, and refreshes the current page
 * and the tab icon tints.
 */
class MainTabSelectionListener(private val activity: MainActivity) : TabLayout.OnTabSelectedListener {
  // Nothing to do for this tab event.
  override fun a(tab: TabLayout.Tab) {}

  // Tints the tab icon with the activity's selectedTint color.
  override fun b(tab: TabLayout.Tab) {
    val drawable = tab.a
    if (drawable != null) {
      CropUtils.tintDrawable(drawable, activity.selectedTint)
    }
  }

  // Shows the tab's page, refreshes the tabs, applies the current fragment's state and tints the icon.
  override fun c(tab: TabLayout.Tab) {
    val index = tab.d
    activity.viewPager.setCurrentItem(index)
    activity.refreshTabs()

    val fragment: MainAppFragment? = activity.pagerAdapter?.currentFragment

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

    val drawable = tab.a
    if (drawable != null) {
      CropUtils.tintDrawable(drawable, activity.reselectedTint)
    }
  }

}
