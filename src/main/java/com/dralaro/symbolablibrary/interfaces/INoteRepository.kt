package com.dralaro.symbolablibrary.interfaces

import com.dralaro.symbolablibrary.models.NoteSelectionFilter
import com.dralaro.symbolablibrary.models.NoteWeb
import com.dralaro.symbolablibrary.models.database.Note
import java.util.List
import java.util.Set

interface INoteRepository
{
    /** Gets the [NoteSelectionFilter] that will be used for the next query */
    val filter: NoteSelectionFilter

    /** Gets the [Note] that should be handed off to the edit view */
    val selectedNote: Note

    /** Performs the given [NoteSelectionFilter] and returns the results */
    fun queryNotes(filter: NoteSelectionFilter): List<Note>

    // Returns the filter that is now in effect.
    fun applyFilter(filter: NoteSelectionFilter): NoteSelectionFilter

    /** Returns the Note matching the given [id] or null if not found  */
    fun getNoteById(id: String): Note?

    /** Import notes from the server */
    fun importWebNotes(importedServerNotes: Array<NoteWeb>)

    /** Return true only if the notes database has no notes */
    fun isEmpty(): Boolean

    /** Removes all notes from the database */
    fun clear()

    /** Gets the count of notes in the database that are not deleted */
    fun getCount(): Long

    /** Gets note IDs for all notes that are not yet deleted from the database */
    fun getAllIds(): Set<String>

    /** Finds the note matching the given [id] (including deleted notes if necessary) */
    fun findNote(id: String): Note?

    fun renameNote(id: String, title: String)

    /** Changes the online synchronization state for the given [noteId] */
    fun setNoteSynced(noteId: String, isSynced: Boolean)

    companion object
    {
    }
}
