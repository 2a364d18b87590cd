package com.dralaro.symbolablibrary.models.database

import com.dralaro.symbolablibrary.models.NoteWeb

/**
 * The answer to a fetch of the account's notes, called on the fetch's background thread.
 */
interface NotesCallback {
    /**
     * Runs on the fetch's thread, so post any view updates to the main thread.
     */
    fun onSuccess(entries: Array<NoteWeb>)
    fun onFailure()
}
