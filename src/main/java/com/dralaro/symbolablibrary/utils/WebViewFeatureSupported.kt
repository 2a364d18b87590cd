/*
 * Checks WebView force-dark support without letting a missing or broken WebView crash the caller,
 * and reports such failures to Firebase Crashlytics. isForceDarkSupported needs both FORCE_DARK
 * and FORCE_DARK_STRATEGY. It turns any Exception or ExceptionInInitializerError into false after
 * logging it.
 */
package com.dralaro.symbolablibrary.utils

import androidx.webkit.WebViewFeature
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import logging.CrashlyticsLogger
import java.util.Locale

object WebViewFeatureSupported {

    fun logWebViewError(e: Throwable) {
        // A message containing "no webview installed", in any letter case, gets a log line plus
        // the recorded exception and returns early. A MissingWebViewPackageException matched by
        // class name gets the same log line before being recorded, and any other error is only
        // recorded.
        if (e.message?.lowercase(Locale.ROOT)?.contains("no webview installed") == true) {
            CrashlyticsLogger.log(FirebaseCrashlytics.getInstance(), Log.ERROR, "WebViewFeatureSupported", "Caught WebView exception!! No WebView Installed, etc.")
            FirebaseCrashlytics.getInstance().recordException(e)
            return
        } else if (e::class.java.canonicalName == "android.webkit.WebViewFactory.MissingWebViewPackageException") {
            CrashlyticsLogger.log(FirebaseCrashlytics.getInstance(), Log.ERROR, "WebViewFeatureSupported", "Caught WebView exception!! No WebView Installed, etc.")
        }
        FirebaseCrashlytics.getInstance().recordException(e)
    }

    fun isForceDarkSupported(): Boolean {
        return try {
            WebViewFeature.isFeatureSupported("FORCE_DARK") && WebViewFeature.isFeatureSupported("FORCE_DARK_STRATEGY")
        } catch (e: Exception) {
            logWebViewError(e);
            false
        } catch (e : ExceptionInInitializerError ){
            logWebViewError(e);
            false
        }
    }

}
