/*
 * Makes sure only one note fetch-and-store runs at a time. startSync marks the job as running and
 * asks the fetching strategy for notes, and NoteSynchronizationCallback hands the result to
 * insertFetchedNotes. That method stores the notes, posts "NotesRefreshedNotification", and then
 * either starts one more fetch, if a sync was requested meanwhile, or clears the flags. The two
 * flags are shared between these paths and guarded by one lock in the companion object, which
 * every instance uses.
 */
package com.dralaro.symbolablibrary.models.database

import app.AppContextProvider
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.symbolablibrary.models.IUserAccountModel
import com.dralaro.symbolablibrary.models.NoteWeb
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.utils.EventListener
import java.util.concurrent.locks.ReentrantLock

class NoteSynchronizationJob(application: AppContextProvider) {

    companion object {
        private const val TAG = "NoteSyncJob"
        private val lock = ReentrantLock()

        @JvmStatic
        fun insertFetchedNotes(job: NoteSynchronizationJob, notes: Array<NoteWeb>) {
            job.noteRepository.insertNotes(notes)
            // noteInsertRunning is cleared before the refetch check. A startSync arriving in
            // between can therefore start its own fetch instead of setting pleaseRefetchList.
            job.noteInsertRunning = false
            job.listener.postNotification("NotesRefreshedNotification")
            if (job.pleaseRefetchList) {
                lock.lock()
                try {
                    // Checked again under the lock, because the first check was made without it.
                    // The return skips resetState, so noteInsertRunning stays true for the new
                    // fetch.
                    if (job.pleaseRefetchList) {
                        job.pleaseRefetchList = false
                        job.noteInsertRunning = true
                        job.fetchingStrategy.fetchNotes(NoteSynchronizationCallback(job))
                        return
                    }
                }
                finally {
                    lock.unlock()
                }
            }

            job.resetState()
        }
    }

    private val userAccountModel: IUserAccountModel
    private val noteRepository: NoteRepository
    private val listener: EventListener
    private val fetchingStrategy: INoteFetchingStrategy

    private var noteInsertRunning = false
    private var pleaseRefetchList = false

    init {
        // The application must be both an ApplicationBase and a GraphingCalculatorApp, or these
        // casts throw.
        val base = application as ApplicationBase
        userAccountModel = base.userAccountModel
        noteRepository = base.noteRepository
        listener = base.eventListener
        fetchingStrategy = (base as GraphingCalculatorApp).noteFetchingStrategyGraph
    }

    fun resetState() {
        noteInsertRunning = false
        pleaseRefetchList = false
    }

    fun startSync() {
        if (!userAccountModel.isLoggedIn) {
            return
        }

        // A sync requested while one is running is not started. It is recorded instead, and
        // insertFetchedNotes runs one more fetch afterwards.
        if (noteInsertRunning) {
            pleaseRefetchList = true
            return
        }

        lock.lock()
        try {
            if (noteInsertRunning) {
                pleaseRefetchList = true
                return
            }

            pleaseRefetchList = false
            noteInsertRunning = true
        } finally {
            lock.unlock()
        }

        // The fetch starts outside the lock. Only the flag change needs it, so the lock is not
        // held while fetchNotes runs.
        fetchingStrategy.fetchNotes(NoteSynchronizationCallback(this))
    }
}
