/*
 * Watches the data behind a CursorAdapter's cursor. When auto-requery is on, it requeries the
 * cursor and records whether the data is still valid.
 */
package cursoradapter;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import androidx.cursoradapter.widget.CursorAdapter;

public final class CursorObserver extends ContentObserver {
	public final CursorAdapter cursorAdapter;

	public CursorObserver(CursorAdapter cursorAdapter) {
		// Handler() binds to the calling thread's Looper, so that thread needs one, and onChange
		// runs there.
		super(new Handler());
		this.cursorAdapter = cursorAdapter;
	}

	@Override
	public final void onChange(boolean selfChange) {
		if (this.cursorAdapter.mAutoRequery) {
			Cursor cursor = this.cursorAdapter.mCursor;
			if (cursor != null && !cursor.isClosed()) {
				this.cursorAdapter.mDataValid = this.cursorAdapter.mCursor.requery();
			}
		}
	}

	@Override
	public final boolean deliverSelfNotifications() {
		return true;
	}
}
