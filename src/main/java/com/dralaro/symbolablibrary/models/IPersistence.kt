package com.dralaro.symbolablibrary.models

/**
 * Data storage.
 */
interface IPersistence {
    val isConnected: Boolean
    val isWebSubscribed: Boolean

    companion object {
        /**
         * Preference key names for the web subscription flag and the signed-in account's id.
         */
        const val USER_WEB_SUBSCRIBED = "isWebSubscribed"
        const val CONNECTED_ID = "connectedID"
    }
}
