package com.dralaro.symbolablibrary.utils

import android.content.Context
import android.content.res.Configuration
import android.view.View
import com.dralaro.symbolablibrary.models.Persistence
import java.util.Locale

object LocaleHelper {
    var language: String? = null

    /**
     * Stores the code, maps "he" to "iw" and "zs" to "zh", changes the process default locale, and
     * returns a context with that locale.
     */
    fun applyLanguage(context: Context, language: String): Context{
        val persistence = Persistence(context)
        this.language = language
        persistence.setStringPreference("Locale.Helper.Selected.Language", language)
        var languageName = language
        if (languageName == "he")
            languageName = "iw"
        else if (languageName == "zs")
            languageName = "zh";
        val configuration = Configuration()
        val locale = Locale(languageName)
        Locale.setDefault(locale)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }

    /**
     * The context in the saved language, or the context itself when no language was saved.
     */
    fun wrapContext(context: Context): Context {
        val language = Persistence(context).getStringPreference("Locale.Helper.Selected.Language")
        return if (language != null) applyLanguage(context, language) else context
    }

    /**
     * Lays the view out right to left for "ar" and "he", left to right otherwise.
     */
    fun applyLanguage(language: String, view: View) {
        view.layoutDirection =
            if (language == "ar" || language == "he") View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
    }
}
