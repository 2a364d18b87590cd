package app.accountsettings

import app.AppContextProvider
import bolts.Continuation
import bolts.Task

// Continues a successful task with the account task of the user account model
class AppUserLoader<T>(private val app: AppContextProvider) : Continuation<T, Task<Void>> {
    /**
     * The incoming task is ignored, so this only runs after onSuccessTask has already filtered out
     * a failed name update.
     */
    override fun then(task: Task<T>): Task<Void> {
        return app.userAccountModel.getAccount().makeVoid()
    }
}
