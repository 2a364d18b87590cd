package app.accountsettings

import app.AppContextProvider
import async.ResultCallback
import async.Task

// Continues a successful task with the account task of the user account model
class AppUserLoader(private val app: AppContextProvider) : ResultCallback<Void, Task<Void>> {
    /**
     * The incoming task is ignored, so this only runs after onSuccessTask has already filtered out
     * a failed name update.
     */
    override fun then(task: Task<Void>): Task<Void> {
        return app.getUserAccountModel().account
    }
}
