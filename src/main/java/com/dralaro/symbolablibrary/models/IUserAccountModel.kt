package com.dralaro.symbolablibrary.models

import bolts.Task
import com.dralaro.symbolablibrary.models.userdata.UserData

/**
 * Handles a signed-in user's information and related interactions.
 */

interface IUserAccountModel {
    /** Fetches the user's info from the server; the task's result is handled before it completes. */
    fun getAccount(): Task<Any?>
    val isSubscribed: Boolean
    val isLoggedIn: Boolean
    /** The info last fetched, or null before the first fetch and after logout. */
    val userData: UserData?
    /** Completes when the latest refresh has finished, whether or not it fetched anything. */
    val initialUserDataTask: Task<String>

    fun onLogin(connectedId: String, accessToken: String?)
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
