/*
 * Runs one confirmed account action against the server. The action number picks a branch that
 * builds a UserActionTask with a fresh TaskCompletionSource and starts it on the network client's
 * important executor. The branch then passes the completion task, the UI-thread executor and a
 * result handler to CropUtils.addContinuation. Because an instance is a no-argument function,
 * AccountManagementClickListener can use it directly as the confirm callback.
 */
package app.accountsettings

import app.AppContextProvider
import app.network.tasks.UserActionTask
import com.dralaro.symbolablibrary.networking.NetworkClient
import com.dralaro.symbolablibrary.ui.activities.settings.AccountManagementActivity
import app.crop.CropUtils
import bolts.Task
import bolts.TaskCompletionSource

// Launches the chosen account action on the server
// and handles the response
class AccountActionRunner(private val activity: AccountManagementActivity, val actionToRun: Int) : () -> Unit {
    /**
     * These are plain instance values, not constants, and they must match
     * AccountManagementClickListener's numbers. An actionToRun outside 0 to 2 matches no branch,
     * so invoke does nothing.
     */
    val CLEAR_NOTEBOOK = 0
    val DELETE_ACCOUNT = 1
    val CLEAR_PRACTICE_DATA = 2


    override fun invoke(){
        when(actionToRun){
            CLEAR_NOTEBOOK -> {
                val app = activity.application
                // Without an AppContextProvider application there is no network client, so the
                // request is never sent and no handler runs.
                if (app is AppContextProvider) {
                    val networkClient = app.networkClient as NetworkClient
                    // UserActionTask is given this source, and the result handler is attached to
                    // the source's task.
                    val completionSource = TaskCompletionSource<Void>()
                    // Clear the notebook on the server.
                    val action = UserActionTask(
                        networkClient, completionSource,
                        0
                    )

                    action.executeOnExecutor(networkClient.importantExecutor.executor)
                    val clearTask = completionSource.task
                    CropUtils.addContinuation(clearTask, Task.UI_THREAD_EXECUTOR, ClearNotebookCallback(activity))
                }
            }
            // The code given to UserActionTask has its own order: 0 in the notebook branch, 1 here
            // and 2 for the account. Here it is 1 while actionToRun is 2, so the two numberings
            // must not be swapped.
            CLEAR_PRACTICE_DATA -> {
                val app = activity.application
                if (app is AppContextProvider) {
                    val networkClient = app.networkClient as NetworkClient
                    val completionSource = TaskCompletionSource<Void>()
                    // Clear the practice data on the server.
                    val action = UserActionTask(
                        networkClient, completionSource,
                        1
                    )

                    action.executeOnExecutor(networkClient.importantExecutor.executor)
                    val clearTask = completionSource.task
                    CropUtils.addContinuation(clearTask, Task.UI_THREAD_EXECUTOR, ClearPracticeDataResultHandler(activity))
                }
            }
            DELETE_ACCOUNT -> {
                val app = activity.application
                if (app is AppContextProvider) {
                    val networkClient = app.networkClient as NetworkClient
                    val completionSource = TaskCompletionSource<Void>()
                    // Delete the account on the server.
                    val action = UserActionTask(
                        networkClient, completionSource,
                        2
                    )

                    action.executeOnExecutor(networkClient.importantExecutor.executor)
                    val deleteTask = completionSource.task
                    CropUtils.addContinuation(deleteTask, Task.UI_THREAD_EXECUTOR, DeleteAccountResultHandler(activity, app))
                }
            }
        }
    }
}
