// Stand-in for the unserved library com.romandanylyk:pageindicatorview: a row of dots, the selected
// one filled; only the members the app calls.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Draws count grey dots of fixed size, centred, with the selected one darker. It has no animation
 * and fixed colours, unlike the library, which animates selection changes and reads colours and
 * count from XML attributes.
 */
public class PageIndicatorView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius = 3 * getResources().getDisplayMetrics().density;
	private int count;
	private int selection;

	public PageIndicatorView(Context context) {
		this(context, null);
	}

	public PageIndicatorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = Math.max(0, count);
		setSelection(selection);
		requestLayout();
	}

	public int getSelection() {
		return selection;
	}

	public void setSelection(int position) {
		selection = Math.max(0, Math.min(position, count - 1));
		invalidate();
	}

	// Takes the pager's page count and follows its page selection.
	public void setViewPager(ViewPager pager) {
		if (pager == null) return;
		if (pager.getAdapter() != null) setCount(pager.getAdapter().getCount());
		setSelection(pager.getCurrentItem());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setSelection(position);
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = Math.round(count * radius * 4) + getPaddingLeft() + getPaddingRight();
		int height = Math.round(radius * 4) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = (getWidth() - count * radius * 4) / 2f;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == selection ? Color.DKGRAY : Color.LTGRAY);
			canvas.drawCircle(left + radius * 2 + i * radius * 4, cy, radius, paint);
		}
	}
}
