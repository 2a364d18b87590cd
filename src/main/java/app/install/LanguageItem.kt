package app.install

/**
 * How a supported language is offered: its name in that language, and whether the letter keyboard
 * gives its accented letters on long press.
 */
class LanguageItem(val displayName: String, val hasAbcKeyboard: Boolean)
