/*
 * Backs the main screen's four-page pager, creating a HomeFragment, NotebookHostFragment,
 * ExamplesFragment and InformationPageFragment for positions 0 to 3. instantiateItem records each
 * MainAppFragment it receives in entries and keeps direct references to the home and information
 * pages. setPrimaryItem tracks the current tab. The first time a MainAppFragment becomes primary,
 * it tells the activity the pager is ready and applies state false to that tab, or records it as
 * pending if the tab is not attached yet.
 */
package app.tasks

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.dralaro.graphingcalculator.activities.MainActivity
import com.dralaro.graphingcalculator.fragments.ExamplesFragment
import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.graphingcalculator.fragments.InformationPageFragment
import com.dralaro.graphingcalculator.fragments.NotebookHostFragment
import com.dralaro.symbolablibrary.ui.fragments.MainAppFragment
import java.lang.ref.WeakReference

/**
 * Behavior 1 is FragmentPagerAdapter's resume-only-current-fragment mode, so only the primary page
 * is resumed.
 */
class MainPagerAdapter(fm: FragmentManager, mainActivity: MainActivity) : FragmentPagerAdapter(fm, 1) {

    val entryCount = 4
    val entries: Array<MainAppFragment?> = arrayOfNulls(4)
    var homeFragment: HomeFragment? = null
    var informationPageFragment: InformationPageFragment? = null
    var currentTab: MainAppFragment? = null
    val activityRef = WeakReference(mainActivity)

    override fun getCount(): Int {
        return entryCount
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The base method reuses a fragment the FragmentManager already holds for this position,
        // or else one from getItem, so the cached references are refreshed here rather than in
        // getItem.
        val instance = super.instantiateItem(container, position)
        instance.toString()
        var activeEntry: MainAppFragment? = null
        when (position) {
            0 -> homeFragment = instance as? HomeFragment
            1 -> instance as? NotebookHostFragment
            2 -> instance as? ExamplesFragment
            3 -> informationPageFragment = instance as? InformationPageFragment
        }
        // A non-MainAppFragment instance leaves the previous entry at this position unchanged.
        if (instance is MainAppFragment) {
            activeEntry = instance
        }
        if (activeEntry != null) {
            entries[position] = activeEntry
        }
        return instance
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        val previous = currentTab
        val current = obj as? MainAppFragment
        // This is true on the first call, and again after an earlier call whose object was not a
        // MainAppFragment set currentTab back to null.
        val isInitialization = previous == null
        currentTab = current
        if (isInitialization && current != null) {
            activityRef.get()?.onPagerReady()
            // The tab is read back through the activity's pagerAdapter, which matches current only
            // when that adapter is this instance.
            activityRef.get()?.let { activity ->
                activity.pagerAdapter?.currentTab?.let { fragReference ->
                    if (fragReference.attached) {
                        fragReference.applyState(false)
                    } else {
                        // If the tab is not yet attached, the state is stored in pendingAttach and
                        // pendingState instead of being applied.
                        fragReference.pendingAttach = true
                        fragReference.pendingState = false
                    }
                }
            }
        }
    }

    /**
     * Positions past 3 fall back to a new HomeFragment, although getCount keeps positions within 0
     * to 3.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> HomeFragment()
            1 -> NotebookHostFragment()
            2 -> ExamplesFragment()
            3 -> InformationPageFragment()
            else -> HomeFragment()
        }
    }
}
