package com.dralaro.symbolablibrary.ui.views

import com.dralaro.symbolablibrary.models.database.Note

/**
 * What a notebook row (AdvancedNoteView) asks of the screen that lists it.
 */
interface INotebookItemCallback {
    /**
     * Every note may be null, because NoteClickListener passes the row's note as it stands.
     */
    fun onEditTags(note: Note?)
    fun setNoteChecked(note: Note?, checked: Boolean)
    fun onOpenGraph(note: Note?)
    fun onOpenPractice(note: Note?)
    fun onSolveNote(note: Note?)
    fun onEditNotes(note: Note?)
    fun setNoteFavorite(note: Note?, isFavorite: Boolean)
}
