package ui.pager

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.c0_2

import java.util.ArrayList

class FragmentListPagerAdapter(
		private val fragmentManager: FragmentManager,
		private val fragments: ArrayList<Fragment>
) : c0_2(fragmentManager, 0) {

	// fragment shown at the given position
	override fun i(position: Int): Fragment {
		return fragments[position]
	}

	// removes the fragment of a page that is no longer shown
	override fun a(container: ViewGroup, `object`: Any) {
		// Committed immediately so the fragment is gone before the pager adds a page again; state
		// loss is tolerated if this runs after the state is saved.
		fragmentManager.beginTransaction().remove((`object` as Fragment)).commitNowAllowingStateLoss()
	}

	override fun d(`object`: Any): Int {
		// Reporting every page as moved makes the pager rebuild all pages whenever the list
		// changes.
		return POSITION_NONE
	}

	// number of pages
	override fun c(): Int {
		return fragments.size
	}
}
