package ui.pager

import androidx.viewpager.widget.ViewPager

import com.dralaro.graphingcalculator.views.KeyboardView

class PageIndicatorListener(private val keyboardView: KeyboardView) : ViewPager.OnPageChangeListener {
	/**
	 * Scrolling and scroll-state changes are ignored; only a finished page selection updates the
	 * indicator.
	 */
	override fun c(position: Int, positionOffset: Float) {}

	// moves the indicator to the selected page
	override fun b(i: Int) {
		keyboardView.pageIndicatorView.selection = i
	}

	override fun a(i: Int) {}
}
