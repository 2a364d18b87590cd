// Stand-in for the unserved library co.lujun:androidtagview: a wrapping row of tags, each a text
// with a cross, and only the members the app calls.
package co.lujun.androidtagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TagContainerLayout extends ViewGroup {
	private final List<String> mTags = new ArrayList<>();
	private TagView.OnTagClickListener mListener;

	public TagContainerLayout(Context context) {
		this(context, null);
	}

	public TagContainerLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The attributes are handed only to ViewGroup here, so the tag and container style attributes
	 * that the library's layout reads from XML have no effect in this stub.
	 */
	public TagContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public List<String> getTags() {
		return new ArrayList<>(mTags);
	}

	public void setTags(List<String> tags) {
		mTags.clear();
		removeAllViews();
		for (String tag : tags) {
			addTag(tag);
		}
	}

	public void addTag(String text) {
		addTag(text, mTags.size());
	}

	public void addTag(String text, int position) {
		mTags.add(position, text);
		addView(makeTagView(text), position);
	}

	public void removeTag(int position) {
		if (position < 0 || position >= mTags.size()) return;
		mTags.remove(position);
		removeViewAt(position);
	}

	public void setOnTagClickListener(TagView.OnTagClickListener listener) {
		mListener = listener;
	}

	private View makeTagView(String text) {
		Context context = getContext();
		int pad = Math.round(6 * getResources().getDisplayMetrics().density);
		LinearLayout tag = new LinearLayout(context);
		tag.setGravity(Gravity.CENTER_VERTICAL);
		tag.setPadding(pad, pad / 2, pad, pad / 2);
		TextView label = new TextView(context);
		label.setText(text);
		label.setOnClickListener(v -> {
			int position = indexOfChild(tag);
			if (mListener != null && position >= 0) mListener.onTagClick(position, mTags.get(position));
		});
		TextView cross = new TextView(context);
		cross.setText(" \u00d7");
		cross.setContentDescription("Remove " + text);
		cross.setOnClickListener(v -> {
			int position = indexOfChild(tag);
			if (mListener != null && position >= 0) mListener.onTagCrossClick(position);
		});
		tag.addView(label);
		tag.addView(cross);
		return tag;
	}

	// Lays the tags out left to right, wrapping to a new row when one does not fit.
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth();
			usedWidth = Math.max(usedWidth, x);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		int width = usedWidth + getPaddingLeft() + getPaddingRight();
		int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxX = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > maxX) {
				x = getPaddingLeft();
				y += rowHeight;
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
