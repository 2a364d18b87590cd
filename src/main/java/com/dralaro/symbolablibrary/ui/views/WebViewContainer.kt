/*
 * Builds a FrameLayout holding one WebView, created with the given context or, if that constructor
 * throws, retried with the application context. When the system UI mode is night, it asks the
 * WebView to darken its content. On API S_V2 and later it uses algorithmic darkening; below that
 * it uses force dark plus a force dark strategy, each behind its own support checks. The WebView
 * stays invisible while these settings are applied and is made visible at the end of init. Callers
 * reach it through getWebView.
 */
package com.dralaro.symbolablibrary.ui.views

import androidx.webkit.WebViewFeature
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView
import android.widget.FrameLayout
import com.dralaro.symbolablibrary.utils.WebViewFeatureSupported
import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface
import webadapter.SettingsConverter
import webfeatures.ForceDarkHelper
import webfeatures.WebFeatures

class WebViewContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val webView: WebView

    init {
        // If the first construction throws, the trace is printed and construction is retried with
        // the application context. An exception from the retry is not caught here, so it leaves
        // the constructor.
        webView = try {
            WebView(context)
        } catch (e: Exception) {
            e.printStackTrace()
            WebView(context.applicationContext)
        }
        webView.visibility = INVISIBLE
        // WRAP_CONTENT on both axes sizes the web view to its content inside this frame instead of
        // filling it.
        addView(webView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        if (id != NO_ID) resources.getResourceName(id)

        // Only darken the web content when the system is in night mode
        if ((resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            // isForceDarkSupported requires both FORCE_DARK and FORCE_DARK_STRATEGY, and returns
            // false instead of throwing when WebView lookup fails. This gate therefore also covers
            // the S_V2 branch, which itself uses algorithmic darkening.
            if (WebViewFeatureSupported.isForceDarkSupported()) {
                // On API 32 (S_V2) and above the algorithmic darkening path is taken; older
                // releases fall to the force dark branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
                    if (WebViewFeature.isFeatureSupported("ALGORITHMIC_DARKENING")) {
                        try {
                            val settings = webView.settings
                            // The installed WebView must support the feature itself; otherwise the
                            // thrown exception is caught below and printed, and darkening stays
                            // unset.
                            if (!WebFeatures.algorithmicDarkening.isSupportedByWebView()) {
                                throw UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK")
                            }
                            (SettingsConverter.convert(settings).boundary as WebSettingsBoundaryInterface).setAlgorithmicDarkeningAllowed(true)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    val settings = webView.settings
                    val forceDark = WebFeatures.forceDark
                    // 2: force dark on
                    if (forceDark.isSupportedByFramework()) {
                        ForceDarkHelper.setForceDark(settings, 2)
                    } else {
                        if (!forceDark.isSupportedByWebView()) {
                            throw UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK")
                        }
                        (SettingsConverter.convert(settings).boundary as WebSettingsBoundaryInterface).setForceDark(2)
                    }
                    // An unsupported strategy throws here; the failure is only printed so the view
                    // still finishes initialising.
                    try {
                        val strategySettings = webView.settings
                        if (!WebFeatures.forceDarkStrategy.isSupportedByWebView()) {
                            throw UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK")
                        }
                        (SettingsConverter.convert(strategySettings).boundary as WebSettingsBoundaryInterface).setForceDarkBehavior(2)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        // Becomes visible only after the dark-mode settings have been applied or skipped.
        webView.visibility = VISIBLE
    }

    /**
     * Returns the single instance created in init, the same one for the life of this container.
     */
    fun getWebView(): WebView {
        return webView
    }

    companion object
}
