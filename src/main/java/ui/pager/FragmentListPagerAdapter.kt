package ui.pager

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import java.util.ArrayList

class FragmentListPagerAdapter(
		private val fragmentManager: FragmentManager,
		val fragments: List<Fragment>
) : FragmentStatePagerAdapter(fragmentManager, 0) {

	// fragment shown at the given position
	override fun getItem(position: Int): Fragment {
		return fragments[position]
	}

	// removes the fragment of a page that is no longer shown
	override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
		// Committed immediately so the fragment is gone before the pager adds a page again; state
		// loss is tolerated if this runs after the state is saved.
		super.destroyItem(container, position, `object`)
		fragmentManager.beginTransaction().remove((`object` as Fragment)).commitNowAllowingStateLoss()
	}

	override fun getItemPosition(`object`: Any): Int {
		// Reporting every page as moved makes the pager rebuild all pages whenever the list
		// changes.
		return POSITION_NONE
	}

	// number of pages
	override fun getCount(): Int {
		return fragments.size
	}
}
