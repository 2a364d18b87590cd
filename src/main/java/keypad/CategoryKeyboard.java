/*
 * Wraps a keyword category and passes FragmentRunnable the name "Keywords-" plus the category
 * name, or "Keywords-null" when the category is null, together with 0.
 */
package keypad;

import com.dralaro.symbolablibrary.ui.keypad2.Keyboard;

public final class CategoryKeyboard extends FragmentRunnable {
	public final Keyboard.KeywordCategory category;

	public CategoryKeyboard(final Keyboard.KeywordCategory category) {
		super("Keywords-" + (category != null ? category.name() : "null"), 0);
		this.category = category;
	}
}
