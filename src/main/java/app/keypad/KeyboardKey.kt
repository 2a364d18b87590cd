package app.keypad

/**
 * One key of the old keyboard's long-press popups, such as an accented letter.
 */
class KeyboardKey(val latex: String)
