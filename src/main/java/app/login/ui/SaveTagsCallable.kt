/*
 * Works out which note tags to send and starts SetNoteTagsTask, returning a task that completes
 * when that network task signals the TaskCompletionSource. In add mode, the difference between the
 * editor's selection and its original selection is applied on top of the tags already stored for
 * the problem. Otherwise, the selection itself is sent as the full tag set. Both modes also send
 * the added and removed sets.
 */
package app.login.ui

import bolts.Continuation
import bolts.Task
import bolts.TaskCompletionSource
import com.dralaro.symbolablibrary.networking.NetworkClient
import com.dralaro.symbolablibrary.ui.activities.EditNoteTagsActivity
import com.dralaro.symbolablibrary.interfaces.IApplication
import app.network.tasks.SetNoteTagsTask

class SaveTagsCallable(private val activity: EditNoteTagsActivity,
                          private val app: IApplication,
                          private val problemAndQuestion: Pair<String?, String?>,
                          private val selectedTags: HashSet<String>,
                          private val addMode: Boolean
) : Continuation<Any?, Task<Any?>> {

    override fun then(task: Task<Any?>): Task<Any?> {
        with(activity) {
            val (problem, question) = problemAndQuestion
            var tagsToActuallyChange: Set<String> = selectedTags
            val tagsToDelete: Set<String>
            val tagsToAdd: Set<String>
            // For example, with original {a, b}, selected {b, c} and existing {b, x}, the add set
            // is {c}, the delete set is {a}, and the tags sent are {b, x, c}.
            if (addMode) {
                tagsToAdd = tagsToActuallyChange - originalSelectedTags
                tagsToDelete = originalSelectedTags - tagsToActuallyChange
                // Merge the diff into the tags the problem already has
                val existingTags = existingTagsPerProblem["""${problem ?: "_"}-${question ?: "_"}"""]
                if (existingTags == null) {
                    // something went wrong, but no existing tags found!
                    return Task.forError(Exception())
                }
                tagsToActuallyChange = existingTags - tagsToDelete + tagsToAdd
            } else {
                // Outside add mode the same two differences are computed, but the selection is
                // sent unchanged.
                tagsToDelete = originalSelectedTags - tagsToActuallyChange
                tagsToAdd = tagsToActuallyChange - originalSelectedTags
            }
            val client = app.networkClient as NetworkClient
            val completionSource = TaskCompletionSource<Any?>()
            SetNoteTagsTask(client, problem, question, tagsToActuallyChange, tagsToDelete, tagsToAdd, completionSource).executeOnExecutor(client.importantExecutor.executor)
            // The returned task completes only when SetNoteTagsTask signals completionSource.
            return completionSource.task
        }
    }
}
