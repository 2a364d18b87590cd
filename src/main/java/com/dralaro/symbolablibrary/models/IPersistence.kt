package com.dralaro.symbolablibrary.models

/**
 * Data storage.
 */
interface IPersistence {
    val isConnected: Boolean
    val isWebSubscribed: Boolean

    companion object {
        /**
         * Preference key names for the web subscription and connection flags.
         */
        const val USER_WEB_SUBSCRIBED = "isWebSubscribed"
        const val CONNECTED_ID = "connectedID"
    }
}
