// Stand-in for the unserved library com.github.rubensousa:floatingtoolbar: a row of menu buttons
// that show() and hide() toggle, without the library's reveal animation; only the members the app
// uses.
package com.github.rubensousa.floatingtoolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class FloatingToolbar extends LinearLayout {
	/** Taps and long presses on the toolbar's menu items. */
	public interface ItemClickListener {
		void onItemClick(MenuItem item);

		void onItemLongClick(MenuItem item);
	}

	private ItemClickListener mClickListener;

	public FloatingToolbar(Context context) {
		this(context, null);
	}

	public FloatingToolbar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FloatingToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public void setClickListener(ItemClickListener listener) {
		mClickListener = listener;
	}

	public void setMenu(int menuRes) {
		Menu menu = new PopupMenu(getContext(), this).getMenu();
		new MenuInflater(getContext()).inflate(menuRes, menu);
		setMenu(menu);
	}

	// One button per visible item: its icon, or its title when it has none.
	public void setMenu(Menu menu) {
		removeAllViews();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (!item.isVisible()) continue;
			View button;
			if (item.getIcon() != null) {
				ImageButton image = new ImageButton(getContext());
				image.setImageDrawable(item.getIcon());
				image.setBackground(null);
				button = image;
			} else {
				TextView text = new TextView(getContext());
				text.setText(item.getTitle());
				button = text;
			}
			button.setId(item.getItemId());
			button.setContentDescription(item.getTitle());
			button.setEnabled(item.isEnabled());
			button.setOnClickListener(v -> {
				if (mClickListener != null) mClickListener.onItemClick(item);
			});
			button.setOnLongClickListener(v -> {
				if (mClickListener == null) return false;
				mClickListener.onItemLongClick(item);
				return true;
			});
			addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		}
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}

	public boolean isShowing() {
		return getVisibility() == VISIBLE;
	}
}
