/*
 * Base activity that wraps its base context through LocaleHelper before attachment, then applies
 * the selected language to the window's decor view after onCreate; the application must implement
 * AppContextProvider.
 */
package com.dralaro.symbolablibrary.utils

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.AppContextProvider

abstract class LanguageSensitiveFragmentActivity : FragmentActivity() {
    public override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase!!))
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LocaleHelper.applyLanguage((application as AppContextProvider).language.getSelectedLanguage(this), getWindow().decorView)
    }
}
