/*
 * Callbacks that a cursor filter uses to run queries, swap in cursors and turn them into strings.
 */
package cursoradapter;

import android.database.Cursor;

public interface CursorClient {
	void changeCursor(Cursor cursor);

	Cursor runQuery(CharSequence constraint);

	String convertToString(Cursor cursor);
}
