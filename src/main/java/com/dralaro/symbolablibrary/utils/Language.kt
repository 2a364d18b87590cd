package com.dralaro.symbolablibrary.utils

import android.content.Context

import com.dralaro.symbolablibrary.interfaces.IApplication

import java.util.Locale

/**
 * Helper class for selected language at runtime.
 */
class Language(val app: IApplication) {
    /**
     * Determines the language the app should be rendered in.
     */
    fun resolveLanguage(): String {
        // The device language has iw and zh mapped to the app's own ids before the support check.
        var language = getDeviceLanguage()

        // If actual device language isn't supported by the app yet, default to English
        if (!supportedLanguages.contains(language)) language = "en"

        // Update the stored language preference if it differs from the resolved language.
        if (app.persistence.getLanguage() != language) {
            // Writes only on change, so repeated calls leave the stored preference untouched.
            app.persistence.setLanguage(language)
        }

        return language
    }

    /**
     * Returns the language selected through [LocaleHelper], or the resolved language if none was selected.
     */
    fun getSavedLanguage(context: Context): String {
        // A language chosen through LocaleHelper wins; otherwise the device language is resolved,
        // which also updates persistence.
        return LocaleHelper.language ?: resolveLanguage()
    }

    /**
     * Maps language id to presentation information.
     */
    class LocaleInfo(val localName: String, val isRegional: Boolean)

    companion object {
        /**
         * Set by the init block of the most recent Language; getInstance throws if no Language was
         * constructed yet.
         */
        private lateinit var instance: Language

        fun getInstance() = instance

        /**
         * Checks for language overrides.  Returns the device's default language by default.
         *
         * @return device's default language.
         */
        fun getDeviceLanguage(): String {
            // Locale.getDefault() reflects the default locale at call time, so results change if
            // it is replaced.
            val language = Locale.getDefault().language
            // Check for language overrides.
            return when (language) {
                "iw" -> "he" // Hebrew language override
                "zh" -> "zs" // Simplified Chinese language override
                else -> language
            }
        }

        /**
         * The supported languages for translation, sorted by local name.
         */
        val supportedLanguages: Map<String, LocaleInfo> = listOf(
            Pair("en", LocaleInfo("English", false)),
            Pair("es", LocaleInfo("Español", true)),
            Pair("pt", LocaleInfo("Português", true)),
            Pair("he", LocaleInfo("עברית", false)),
            Pair("ar", LocaleInfo("العربية", false)),
            Pair("zs", LocaleInfo("中文", false))
        )
            .sortedWith(compareBy { it.second.localName })
            .toMap()
    }

    // Initialize the static instance.
    init {
        // Each new Language replaces the shared instance.
        instance = this
    }
}
