/*
 * A list row for one saved note. setNote fills it: the question text goes to a LaTeX view, or to
 * plain text for notes saved from the graphing calculator. Favorite, notes and tag checkboxes
 * reflect the note, and the go-action icon depends on where the note was saved and on the current
 * host mode. Checked state is the row checkbox's own state. Every control reports clicks through a
 * NoteClickListener that gets this view and an index.
 */
package com.dralaro.symbolablibrary.ui.views

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.models.database.Note
import com.dralaro.symbolablibrary.networking.INetworkClient.NoteSavedFrom
import com.dralaro.symbolablibrary.ui.fragments.HostMode
import com.dralaro.symbolablibrary.ui.latex.LaTeXView
import notes.NoteClickListener

class AdvancedNoteView
constructor(context: Context) : FrameLayout(context), Checkable {

    companion object {

        const val DEFAULT_FLAGS = 0
    }

    var rowItemCallback: INotebookItemCallback? = null
    private val favoriteCheckBox: CheckBox
    private val latexView: LaTeXView
    private val textView: TextView
    private val rowCheckBox: CheckBox
    private val goActionIcon: ImageView
    private val showNotesCheckBox: CheckBox
    private val tagCheckBox: CheckBox
    // Holds whatever setNote was last given, including null.
    var note: Note? = null

    override fun isChecked(): Boolean {
        return rowCheckBox.isChecked
    }

    override fun toggle() {
        rowCheckBox.toggle()
    }

    override fun setChecked(checked: Boolean) {
        rowCheckBox.isChecked = checked
    }

    private fun setLatex(latex: String) {
        // Spaces become LaTeX "\:" spaces so they are kept in the rendered formula. For example,
        // "a b" becomes "a\:b".
        val l = latex.replace(" ", "\\:")
        latexView.formula = l
    }

    fun setNote(note: Note?, rowCheckBoxVisible: Boolean, hostMode: HostMode) {
        this.note = note

        // Null note gives ""; with dralaroQuestion set, display is shown, falling back to
        // problem; otherwise problem. A null result becomes "".
        val text = when {
            note == null -> ""
            note.dralaroQuestion != null -> note.display ?: note.problem
            else -> note.problem
        } ?: ""

        val favorite = note?.isFavorite ?: false
        // Only non-empty notes text counts; null and "" both leave the checkbox unchecked.
        val notesAdded = (note?.notes?.length ?: 0) > 0
        val savedFrom = note?.savedFrom
        val isNoteFromGraphingCalculator = savedFrom == NoteSavedFrom.GraphingCalculator.label

        // The source is matched by its label string, so a savedFrom value of null or an unknown
        // value takes the LaTeX path.
        if (isNoteFromGraphingCalculator) {
            textView.text = text
            latexView.visibility = View.GONE
            textView.visibility = View.VISIBLE
        } else {
            setLatex(text)
            latexView.visibility = View.VISIBLE
            textView.visibility = View.GONE
        }

        favoriteCheckBox.isChecked = favorite

        showNotesCheckBox.isChecked = notesAdded

        // GONE rather than INVISIBLE, so a hidden checkbox takes up no space.
        rowCheckBox.visibility = if (rowCheckBoxVisible) View.VISIBLE else View.GONE

        val hasTags = (note?.tags?.size ?: 0) > 0
        tagCheckBox.isChecked = hasTags

        goActionIcon.visibility = View.VISIBLE

        // When the host mode matches the source, the go-action icon is used; otherwise the source
        // app's icon is used. For example, a note saved from Practice in the graphing calculator
        // host gets ui_icons_apps_icon_practice. An unknown source gives 0.
        val iconDrawableID = when {
            savedFrom == NoteSavedFrom.GraphingCalculator.label -> if (hostMode == HostMode.GraphingCalculator) R.drawable.ui_icons_go_action_gc else R.drawable.ui_icons_apps_icon_gc
            savedFrom == NoteSavedFrom.Practice.label -> if (hostMode == HostMode.Practice) R.drawable.ui_icons_go_action_practice else R.drawable.ui_icons_apps_icon_practice
            savedFrom == NoteSavedFrom.Solutions.label -> if (hostMode == HostMode.Dralaro) R.drawable.ui_icons_go_action else R.drawable.ui_icons_apps_icon_solver
            else -> 0
        }

        // A 0 id sets no drawable, which also clears any icon from an earlier note while the icon
        // stays visible.
        goActionIcon.setImageDrawable(if (iconDrawableID != 0) ContextCompat.getDrawable(context, iconDrawableID) else null)
    }

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.advanced_note_view, this, true)
        // The !! throws at construction if the inflated layout lacks this id.
        latexView = findViewById(R.id.note_latex)!!
        textView = findViewById(R.id.note_text)!!
        latexView.setBackgroundColor(Color.TRANSPARENT)
        // Through LaTeXView this becomes 18 times the screen density in pixels.
        latexView.textSize = 18f
        favoriteCheckBox = findViewById(R.id.favorite_icon)!!
        // The index tells the listener which control was clicked: 0 favorite, 1 row checkbox, 2 go
        // action, 3 notes, 4 tags.
        favoriteCheckBox.setOnClickListener(NoteClickListener(this, 0))
        rowCheckBox = findViewById(R.id.row_check_box)!!
        rowCheckBox.setOnClickListener(NoteClickListener(this, 1))
        goActionIcon = findViewById(R.id.go_action)!!
        goActionIcon.setOnClickListener(NoteClickListener(this, 2))
        showNotesCheckBox = findViewById(R.id.btn_show_notes)!!
        showNotesCheckBox.setOnClickListener(NoteClickListener(this, 3))
        tagCheckBox = findViewById(R.id.btn_tag_single_note)!!
        tagCheckBox.setOnClickListener(NoteClickListener(this, 4))
    }
}
