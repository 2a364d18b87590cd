package com.dralaro.symbolablibrary.ui.activities

import scopes.DependencyScope
import app.crop.CropUtils
import hosts.LanguageHost

/**
 * Only the companion is used, supplying the dependency scope for language handling.
 */
class RateUsPopupActivity {

    companion object : LanguageHost {
        override fun getDependencyScope(): DependencyScope = CropUtils.getKoinApplication()
    }
}
