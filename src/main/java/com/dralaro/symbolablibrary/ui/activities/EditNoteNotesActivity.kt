/*
 * Edits the free-text notes of a note. onCreate reads the notes, problem and question from the
 * launching intent and fills the EditText. It hands the close, save and clear clicks, text changes
 * and back presses to listener objects that receive this activity and an integer code. cancelNotes
 * and closeKeyboard are helpers for those objects; closeKeyboard uses inputText, so it works only
 * after onCreate has run.
 */
package com.dralaro.symbolablibrary.ui.activities

import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import app.tasks.BackHandler
import com.dralaro.symbolablibrary.R as AppResources
import com.dralaro.symbolablibrary.interfaces.IApplication
import com.dralaro.symbolablibrary.networking.LogActivityTypes
import app.login.ui.EditNoteNotesClickListener
import watchers.TextChangeWatcher

class EditNoteNotesActivity : LandscapeOnlyOnLargeDevicesActivity() {
    lateinit var inputText: EditText
    lateinit var saveNoteNotesButton: View
    lateinit var clearButton: View
    lateinit var notes: String
    var problem: String? = null
    /**
     * Read from the same extra as problem, so it keeps the value received at launch even if
     * problem is later reassigned.
     */
    var originalProblem: String? = null
    var dralaroQuestion: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AppResources.layout.activity_edit_note_notes)

        val closeButton = findViewById<View>(AppResources.id.btn_close_dialog)
        closeButton.setOnClickListener(EditNoteNotesClickListener(this, 0))

        // A missing extra yields an empty string; an extra that is present but null yields null,
        // which the assignment to notes below turns into an empty string.
        val notesExtra = if (intent.hasExtra("NOTE_NOTES")) intent.getStringExtra("NOTE_NOTES") else ""
        problem = intent.getStringExtra("NOTE_PROBLEM")
        originalProblem = intent.getStringExtra("NOTE_PROBLEM")
        dralaroQuestion = intent.getStringExtra("NOTE_DRALARO_QUESTION")
        saveNoteNotesButton = findViewById<View>(AppResources.id.save_note_notes)
        saveNoteNotesButton.setOnClickListener(EditNoteNotesClickListener(this, 1))
        clearButton = findViewById<View>(AppResources.id.btn_clear)
        clearButton.setOnClickListener(EditNoteNotesClickListener(this, 2))
        notes = notesExtra ?: ""
        inputText = findViewById<View>(AppResources.id.notes_input_text) as EditText
        // The watcher is attached before setText, so it is also notified when the initial text is
        // set.
        inputText.addTextChangedListener(TextChangeWatcher(this, 1))
        inputText.setText(notes)
        // Registered with this activity as lifecycle owner, so the callback is dropped when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, BackHandler(this, 3))
    }

    /**
     * Only logs a cancel event, and does nothing when the application does not implement
     * IApplication.
     */
    fun cancelNotes() {
        (application as? IApplication)?.networkClient?.logActivity(LogActivityTypes.Notebook, "NotesEdit", "Cancel")
    }

    fun closeKeyboard() {
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(inputText.windowToken, 0)
    }

    companion object
}
