package app.network.tasks

import com.dralaro.symbolablibrary.models.IUserAccountModel

/**
 * How LoginTask reports a login or sign-up attempt; called on the task's background thread.
 */
interface LoginEvents {
    /** The attempt failed; resId names the message to show. */
    fun showLoginError(resId: Int)

    /** The server answered with an alert, whose text is shown as it is. */
    fun showErrorModal(message: String)

    /**
     * Also runs on the background thread, so UI work here must be posted to the main thread.
     */
    fun onLoginSuccess(loginType: IUserAccountModel.LoginType, connectedId: String, userId: String?, newUser: Boolean)
}
