/*
 * Sends the notes confirmed for deletion to the server. Their displays and questions are each
 * joined into one tab-separated string, and ServerRequestTask posts them on the client's important
 * executor. The outcome then goes to MultiActionCallable with code 4 and the display list.
 */
package app.notebook

import app.login.ui.MultiActionCallable
import com.dralaro.symbolablibrary.networking.NetworkClient
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.fragments.AdvancedNotebookFragment
import bolts.TaskCompletionSource
import app.network.tasks.ServerRequestTask

class ProblemsUploadAction(val fragment: AdvancedNotebookFragment, val questions : List<String>, val problems : List<String>) : () -> Unit {
    override fun invoke() {
        with(fragment) {
            val client = (application as ApplicationBase).networkClient as NetworkClient
            val values = problems.joinToString("\t")
            val questions = questions.joinToString("\t")
            val taskSource = TaskCompletionSource<Any?>()
            ServerRequestTask(client, values, questions, taskSource).executeOnExecutor(client.importantExecutor.executor)
            // The continuation runs only after ServerRequestTask sets a result, error or
            // cancellation on taskSource.
            taskSource.task.continueWith(MultiActionCallable(4, fragment, problems))
        }
    }
}
