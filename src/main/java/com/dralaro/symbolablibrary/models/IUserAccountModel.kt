package com.dralaro.symbolablibrary.models

import d1.k

/**
 * Handles a signed-in user's information and related interactions.
 */

interface IUserAccountModel {
    /**
     * May return null.
     */
    fun getAccount(): k<*>?
    val isSubscribed: Boolean
    val isLoggedIn: Boolean

    fun clearSession()
    fun refresh()

    /**
     * The different types of login mechanisms that may be supported.
     */
    enum class LoginType {
        // Login mechanisms that may be supported.
        Email, Facebook, Office365, Google
    }
}
