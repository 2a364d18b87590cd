package com.dralaro.symbolablibrary.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A basic view pager where the user swipe gestures are ignored and pages change without animation.
 */
class ToggleViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {
    override fun setCurrentItem(item: Int) {
        // Both overloads force smoothScroll false, so every page change jumps without animation.
        super.setCurrentItem(item, false)
    }

    /**
     * No swipe animation
     */
    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        super.setCurrentItem(item, false)
    }

    /**
     * Can not swipe
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Not intercepting leaves touches to child views, while onTouchEvent returning false keeps
        // swipes from moving pages.
        return false
    }

    /**
     * Can not swipe
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }
}
