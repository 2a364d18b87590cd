/*
 * Filters by delegating to a CursorClient. Filter runs the query in performFiltering on a worker
 * thread, and publishResults installs the resulting cursor. client must be set before filtering
 * starts.
 */
package cursoradapter;

import android.database.Cursor;
import android.widget.Filter;

import androidx.cursoradapter.widget.CursorAdapter;

public final class CursorQueryFilter extends Filter {
	public CursorClient client;

	@Override
	public final CharSequence convertResultToString(Object resultValue) {
		return this.client.convertToString((Cursor) resultValue);
	}

	@Override
	public final FilterResults performFiltering(CharSequence constraint) {
		Cursor cursor = this.client.runQuery(constraint);
		FilterResults results = new FilterResults();
		if (cursor != null) {
			results.count = cursor.getCount();
			results.values = cursor;
		} else {
			results.count = 0;
			results.values = null;
		}
		return results;
	}

	@Override
	public final void publishResults(CharSequence constraint, FilterResults results) {
		// client must also be a CursorAdapter, or this cast throws ClassCastException.
		Cursor oldCursor = ((CursorAdapter) this.client).getCursor();
		// Skips null results and the cursor already shown, so changeCursor never swaps a cursor
		// for itself.
		if (results.values != null && results.values != oldCursor) {
			this.client.changeCursor((Cursor) results.values);
		}
	}
}
