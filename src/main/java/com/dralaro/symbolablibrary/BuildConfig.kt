package com.dralaro.symbolablibrary

/**
 * The build's constants (what an Android build generates as BuildConfig): the Microsoft and
 * Google sign-in client ids and the store ids of the two apps.
 */
object BuildConfig {
    /**
     * Google's sign-in client id is documented on the next constant; this one is Microsoft's.
     */
    const val MICROSOFT_CLIENT_ID = "YOUR_MICROSOFT_CLIENT_ID"
    /** The server's OAuth client id, for which Google's sign-in issues the id token. */
    const val GOOGLE_SERVER_CLIENT_ID = "YOUR_GOOGLE_SERVER_CLIENT_ID"
    /**
     * Store ids of the two apps. DRALARO_GC_APP_ID matches this graphing calculator's package.
     */
    const val DRALARO_APP_ID = "com.devsense.dralaro"
    const val DRALARO_GC_APP_ID = "com.dralaro.graphingcalculator"
}
