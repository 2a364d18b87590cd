/*
 * Contract for a keypad panel that is shown or hidden, takes a state, a key-press listener and a
 * popup panel, and exposes its backing view.
 */
package keypad;

import android.view.View;

import com.dralaro.symbolablibrary.ui.keypad2.KeypadState;
import com.dralaro.symbolablibrary.ui.keypad2.components.IConcreteKeyPressListener;
import com.dralaro.symbolablibrary.ui.keypad2.components.KeypadPopupPanel;

public interface KeypadPanel2 {
	void setState(KeypadState keypadState);
	void show();
	void hide();
	View getConcreteView();
	void setConcreteListener(IConcreteKeyPressListener concreteListener);
	void setPopupPanel(KeypadPopupPanel popupPanel);

	/** Returns the key to rest: its popup closed and not pressed. */
	default void reset() {
		// The default delegates entirely to hide(), so panels that need more on reset must
		// override it.
		hide();
	}
}
