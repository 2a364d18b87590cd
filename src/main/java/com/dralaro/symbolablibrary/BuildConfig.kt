package com.dralaro.symbolablibrary

/**
 * The build's constants (what an Android build generates as BuildConfig): the Microsoft sign-in
 * client id and the store ids of the two apps.
 */
object BuildConfig {
    const val MICROSOFT_CLIENT_ID = "YOUR_MICROSOFT_CLIENT_ID"
    const val DRALARO_APP_ID = "com.devsense.dralaro"
    const val DRALARO_GC_APP_ID = "com.dralaro.graphingcalculator"
}
