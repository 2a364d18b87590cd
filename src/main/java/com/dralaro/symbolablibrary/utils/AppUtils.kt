package com.dralaro.symbolablibrary.utils

import android.content.Context
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import java.util.Locale

/** Application utilities. */
object AppUtils {
    /** Build the URI for loading application assets (encoding language). */
    fun buildAssetUrl(context: Context, page: String): String {
        return String.format(
            Locale.US,
            "file:///android_asset/%s_android%s_%s.html",
            page,
            "",
            (context.applicationContext as GraphingCalculatorApp).language.getSelectedLanguage(context))
    }
}
