/*
 * Builds a readable device name from Build.MANUFACTURER and Build.MODEL, using a title-casing
 * String extension defined on the object. deviceName returns only the title-cased model when
 * o_2.m(model, manufacturer, false) is true. Otherwise it returns the title-cased manufacturer
 * followed by the unchanged model. The Persistence is fetched from Koin's global context when the
 * object is first initialized, so Koin must be running by then.
 */
package com.dralaro.symbolablibrary.utils.sharing

import android.os.Build
import android.text.TextUtils
import com.dralaro.symbolablibrary.models.Persistence
import kotlin.text.o_2
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext

object ShareUtils : KoinComponent {
    val persistence: Persistence = GlobalContext.get().get<Persistence>()

    fun deviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (o_2.m(model, manufacturer, false))
            model.toTitleCase()
        else
            "${manufacturer.toTitleCase()} $model"
    }

    /**
     * Uppercases the first letter at the start and after each whitespace character, leaving other
     * letters as they are; a digit leaves the flag set, so "4k tv" becomes "4K Tv".
     */
    fun String.toTitleCase(): String {
        // An empty string is returned unchanged.
        return if (TextUtils.isEmpty(this))
            this
        else {
            val arr = toCharArray()
            var capitalizeNext = true
            val phrase = StringBuilder()
            for (c in arr) {
                if (capitalizeNext && Character.isLetter(c)) {
                    phrase.append(Character.toUpperCase(c))
                    capitalizeNext = false
                    // The continue skips the plain append below, so the letter is not written
                    // twice.
                    continue
                } else if (Character.isWhitespace(c)) {
                    capitalizeNext = true
                }
                phrase.append(c)
            }
            phrase.toString()
        }
    }
}
