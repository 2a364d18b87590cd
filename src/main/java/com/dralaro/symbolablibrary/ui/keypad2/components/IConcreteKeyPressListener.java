package com.dralaro.symbolablibrary.ui.keypad2.components;

import com.dralaro.symbolablibrary.ui.keypad2.TapAction;

/**
 * The listener a panel gives each of its keys: the key's action, and what a press of the key does.
 */
public interface IConcreteKeyPressListener {
	TapAction getTapAction();

	void onKeyPress();

	/**
	 * Does nothing by default, so only keys with a long-press action override it.
	 */
	default void onLongPress() {
	}
}
