/*
 * Sends a note fetch's result back to its job: fetched notes go to insertFetchedNotes, and a
 * failure only clears the job's flags.
 */
package com.dralaro.symbolablibrary.models.database

import com.dralaro.symbolablibrary.models.NoteWeb

class NoteSynchronizationCallback(private val job: NoteSynchronizationJob) : NotesCallback {
    override fun onSuccess(entries : Array<NoteWeb>) {
        NoteSynchronizationJob.insertFetchedNotes(job, entries)
    }

    override fun onFailure() {
        job.resetState()
    }
}
