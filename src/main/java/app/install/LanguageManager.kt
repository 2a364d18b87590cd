/*
 * Works out the UI language code from three sources in order: the cached LocaleHelper.language,
 * the stored selected-language preference, and finally the device language checked against a fixed
 * list. The resolved code is also written to persistence. Persistence is fetched from Koin's
 * GlobalContext when the object is built, so Koin must already be started.
 */
package app.install

import android.content.Context
import app.AppContextProvider
import com.dralaro.symbolablibrary.models.Persistence
import com.dralaro.symbolablibrary.utils.Language
import com.dralaro.symbolablibrary.utils.LocaleHelper
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext

class LanguageManager(val app: AppContextProvider) : KoinComponent {
    val persistence: Persistence =
        GlobalContext.get().get<Persistence>()

    init {
        // Every new instance replaces the shared companion instance; reading instance before any
        // construction throws UninitializedPropertyAccessException.
        instance = this
    }

    fun resolveLanguage(): String {
        val language: String = Language.getDeviceLanguage()
        // Unsupported languages fall back to English
        val locale = if (listOf("en", "pt", "he", "ar", "es", "zs").contains(language)) language else "en"
        val latestSupportedLanguage = persistence.getStringPreference("latestSupportedLanguage")
        // The preference is written only when the value changes, which avoids a write on every
        // call.
        if (latestSupportedLanguage != locale) {
            persistence.setStringPreference("latestSupportedLanguage", locale)
        }
        return locale
    }

    fun getSelectedLanguage(context: Context): String {
        var lang = LocaleHelper.language
        if (lang != null) return lang
        // This reads through a new Persistence built from the given context, not through the
        // injected persistence field.
        lang = Persistence(context).getStringPreference("Locale.Helper.Selected.Language")
        if (lang != null) {
            LocaleHelper.language = lang
            return lang
        }
        // Caching the result in LocaleHelper makes later calls return at the first check.
        LocaleHelper.language = resolveLanguage()
        return resolveLanguage()
    }

    companion object{
        lateinit var instance: LanguageManager

        /**
         * toMap keeps insertion order, so iterating this map follows LanguageComparator's order.
         */
        val supportedLanguages = listOf(
            "en" to LanguageItem("English", false),
            "es" to LanguageItem("Español", true),
            "pt" to LanguageItem("Português", true),
            "he" to LanguageItem("עברית", false),
            "ar" to LanguageItem("العربية", false),
            "zs" to LanguageItem("中文", false),
            "vi" to LanguageItem("Tiếng Việt", false),
            "fr" to LanguageItem("Français", false),
            "de" to LanguageItem("Deutsch", false),
            "ru" to LanguageItem("Русский", false),
            "ko" to LanguageItem("한국인", false),
            "it" to LanguageItem("Italiano", false),
            "ja" to LanguageItem("日本語", false),
        ).sortedWith(LanguageComparator()).toMap()
    }
}
