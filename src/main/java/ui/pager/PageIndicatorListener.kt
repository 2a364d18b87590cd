/*
 * Keeps the keyboard's page indicator in step with the pager, updating it only when a page is
 * selected.
 */
package ui.pager

import androidx.viewpager.widget.ViewPager

import com.dralaro.graphingcalculator.views.KeyboardView

class PageIndicatorListener(private val keyboardView: KeyboardView) : ViewPager.OnPageChangeListener {
	/**
	 * Scroll progress and state changes are ignored.
	 */
	override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

	// moves the indicator to the selected page
	override fun onPageSelected(i: Int) {
		keyboardView.pageIndicatorView.selection = i
	}

	override fun onPageScrollStateChanged(i: Int) {}
}
