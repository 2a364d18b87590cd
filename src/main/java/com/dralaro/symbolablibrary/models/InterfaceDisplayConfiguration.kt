package com.dralaro.symbolablibrary.models

import com.dralaro.symbolablibrary.interfaces.IInterfaceDisplayConfiguration.NotebookDisplayStyle

/**
 * Provides information to the app on how interfaces should render based on user information.
 */
class InterfaceDisplayConfiguration(
    userAccountModel: IUserAccountModel,
    persistence: Persistence
) {

    private val userAccountModel: IUserAccountModel = userAccountModel
    private val persistence: IPersistence = persistence

    /**
     * Whether the user has no limit to access.
     */

    val hasUnlimitedAccess: Boolean
        get() = persistence.isConnected || userAccountModel.isSubscribed || persistence.isWebSubscribed

    /**
     * How the notebook should be shown to the current user.
     */
    val notebookDisplayStyle: NotebookDisplayStyle
        get() {
            // Signed-out users are prompted to sign in even when they have unlimited access
            // through a connection or web subscription.
            if (!userAccountModel.isLoggedIn) {
                return NotebookDisplayStyle.PromptForSignIn
            }
            if (hasUnlimitedAccess) {
                return NotebookDisplayStyle.Unlimited
            }
            return NotebookDisplayStyle.Limited
        }

}
