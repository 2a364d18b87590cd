/*
 * Edits one tag set that is applied to one or more notes, each identified by a (problem, question)
 * pair. start serialises the pairs, the common tags and the per-note tags to JSON extras, and
 * onCreate reads them back. Two tag containers are kept in step: the selected tags, and the
 * database tags not yet selected, filtered by the typed text. After any change to the input or the
 * selection, updateAvailableTags and updateApplyButton must be called. Applying chains one Bolts
 * task per pair, then ends with a single continuation.
 */
package com.dralaro.symbolablibrary.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import bolts.Task
import app.tasks.BackHandler
import co.lujun.androidtagview.TagContainerLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dralaro.symbolablibrary.R as AppResources
import com.dralaro.symbolablibrary.interfaces.IApplication
import com.dralaro.symbolablibrary.models.database.NoteRepository
import com.dralaro.symbolablibrary.networking.LogActivityTypes
import com.dralaro.symbolablibrary.ui.ApplicationBase
import app.di.ScopeFactory
import app.login.ui.EditNoteTagClickListener
import app.login.ui.EditNoteTagsClickListener
import app.login.ui.EditNoteTagsEditorActionListener
import app.login.ui.MultiActionCallable
import app.login.ui.SaveTagsCallable
import app.login.ui.TagClickListener
import notes.TagInputFilter
import app.install.ActivityUtils
import watchers.TextChangeWatcher
import java.util.Locale

class EditNoteTagsActivity : LandscapeOnlyOnLargeDevicesActivity() {
    lateinit var selectedTagsView : TagContainerLayout
    lateinit var availableTagsView : TagContainerLayout
    lateinit var tagInput : EditText
    lateinit var applyButton : Button
    var problemCount = 0
    lateinit var problemsAndQuestions : Set<Pair<String, String>>
    lateinit var originalSelectedTags : Set<String>
    /**
     * Keyed by the "first-second" strings that start builds from each pair.
     */
    lateinit var existingTagsPerProblem : HashMap<String, Set<String>>
    lateinit var existingDatabaseTags : LinkedHashSet<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AppResources.layout.activity_edit_note_tags)
        val provider = application as ApplicationBase
        // getAllTags returns a LinkedHashSet, so available tags keep the repository's order.
        existingDatabaseTags = (provider.noteRepository as NoteRepository).getAllTags()
        selectedTagsView = findViewById<View>(AppResources.id.selected_tags) as TagContainerLayout
        availableTagsView = findViewById<View>(AppResources.id.available_tags) as TagContainerLayout
        tagInput = findViewById<View>(AppResources.id.tag_input) as EditText
        // Appends to the existing filter array, so filters declared in the layout are kept.
        tagInput.filters += TagInputFilter()
        tagInput.addTextChangedListener(TextChangeWatcher(this, 2))
        tagInput.setOnEditorActionListener(EditNoteTagsEditorActionListener(this))

        val clearButton = findViewById<ImageButton>(AppResources.id.btn_clear)
        clearButton.setOnClickListener(EditNoteTagsClickListener(this, 0))

        // TypeToken keeps the generic type for Gson; a missing extra gives an empty set.
        val existingTags = intent.getStringExtra("NOTE_TAGS")?.let { Gson().fromJson<Set<String>>(it, object :
                TypeToken<Set<String>>() {
        }.type)
        } ?: setOf()

        problemsAndQuestions = intent.getStringExtra("NOTE_PROBLEMS_AND_QUESTIONS")?.let { Gson().fromJson<Set<Pair<String, String>>>(it, object
            : TypeToken<Set<Pair<String, String>>>(){}.type)
        } ?: setOf()

        existingTagsPerProblem = intent.getStringExtra("EXISTING_TAGS_PER_PROBLEM")?.let { Gson().fromJson<HashMap<String, Set<String>>>(it, object
            : TypeToken<HashMap<String, Set<String>>>(){}.type)
        } ?: HashMap()

        // Counts distinct pairs only, since duplicates collapse in the Set; a count above 1
        // switches to multi-note behaviour.
        problemCount = problemsAndQuestions.size
        selectedTagsView.setTags(existingTags.toList())
        // Baseline that updateApplyButton compares the current selection against.
        originalSelectedTags = existingTags

        // Depends on the selected tags, so it must run after setTags above.
        updateAvailableTags()
        val closeButton = findViewById<View>(AppResources.id.btn_close_dialog)
        closeButton.setOnClickListener(EditNoteTagsClickListener(this, 1))
        applyButton = findViewById(AppResources.id.btn_apply)
        applyButton.setOnClickListener(EditNoteTagsClickListener(this, 2))
        // At launch the input is empty and the selection equals the original, so the button starts
        // as a disabled "apply".
        updateApplyButton()

        selectedTagsView.setOnTagClickListener(TagClickListener(this))
        availableTagsView.setOnTagClickListener(EditNoteTagClickListener(this))
        onBackPressedDispatcher.addCallback(this, BackHandler(this, 4))
    }

    /**
     * Returns true only when typed text was added as a tag. With blank input, it applies the
     * selection if isVisuallyAvailable is set and returns false. For example, with 3 notes a
     * confirmation dialog is shown first, while with 1 note the tags are applied at once.
     */
    fun addTagOrApply(isVisuallyAvailable : Boolean) : Boolean {
        val trimmedInput = getTrimmedTagInput()
        if (trimmedInput.isNullOrBlank()) {
            if (isVisuallyAvailable) {
                // Copies the selection into a new set, so later edits to the view do not change
                // what is applied.
                val newTags = selectedTagsView.tags.mapTo(HashSet<String>()) { it }
                if (problemCount > 1) {
                    val message = getString(AppResources.string.apply_changes_to_notes)
                    val yesLabel = getString(AppResources.string.common_yes)
                    ActivityUtils.showConfirmation(this, message, yesLabel, onConfirm = ScopeFactory(2, this, newTags))
                }
                else {
                    applyTagsToProblems(newTags)
                }
            }
            return false
        }
        else {
            selectedTagsView.addTag(trimmedInput)
            // Clearing the input removes the text filter, so the available list is rebuilt
            // unfiltered before the button is updated.
            tagInput.setText("")
            updateAvailableTags()
            updateApplyButton()
        }
        return true
    }

    fun applyTagsToProblems(newTags : HashSet<String>) {
        val provider = application as? IApplication ?: return
        // Only multi-note edits are logged, with the number of tags as the value.
        if (problemCount > 1) {
            provider.networkClient.logActivity(LogActivityTypes.Notebook, "MultiTagging", newTags.size.toString())
        }
        // An already-completed seed task lets the first save start at once; each onSuccessTask
        // waits for the previous save and is skipped if an earlier one failed.
        var task: Task<Any?> = Task.forResult("")
        val applyToAll = problemCount > 1
        problemsAndQuestions.forEach {
            task = task.onSuccessTask(SaveTagsCallable(this, provider, it, newTags, applyToAll))
        }
        // continueWith runs whether the chain succeeded or failed, so the final step always
        // happens. With no pairs, it runs straight after the seed task.
        task?.continueWith(MultiActionCallable(0, this, application as? IApplication))
    }

    private fun getTrimmedTagInput() : String? {
        return tagInput.text?.toString()?.trim()
    }
    /**
     * Non-blank input always enables the button as "add tag". Otherwise "apply" is enabled only if
     * the selection differs from the original as a set; for example, original {a, b} and selection
     * [b, a] compare equal, so it stays disabled.
     */
    fun updateApplyButton() {
        val tagInput = getTrimmedTagInput()
        if (!tagInput.isNullOrBlank()) {
            applyButton.text = getString(AppResources.string.add_tag)
            applyButton.isEnabled = true
            return
        }
        val newTags = selectedTagsView.tags.toSet()
        applyButton.text = getString(AppResources.string.apply)
        applyButton.isEnabled = newTags != originalSelectedTags
    }

    /**
     * Lists database tags not already selected; exclusion matches exact case only.
     */
    fun updateAvailableTags() {
        val selectedTags = selectedTagsView.tags
        var availableTags = ArrayList<String>()
        for (tag in existingDatabaseTags) {
            if (!selectedTags.contains(tag)) {
                availableTags.add(tag)
            }
        }
        // Locale.ROOT keeps lower-casing independent of the device language.
        val input = getTrimmedTagInput()?.lowercase(Locale.ROOT)
        if (!input.isNullOrEmpty()) {
            val filteredAvailableTags = ArrayList<String>()
            for (tag in availableTags) {
                val lowerTag = tag.lowercase(Locale.ROOT)
                // Case-insensitive substring match; for example, input "Alg" keeps "Algebra" and
                // "algorithms" but drops "calculus".
                if (lowerTag.contains(input)) {
                    filteredAvailableTags.add(tag)
                }
            }
            availableTags = filteredAvailableTags
        }
        availableTagsView.setTags(availableTags)
    }

    companion object {
        fun start(fromActivity : Activity?, problemsAndQuestions : Set<Pair<String?, String?>>, existingCommonTags : Set<String>, existingTagsPerProblem : Map<Pair<String?, String?>, Set<String>>) {
            // A null activity makes this a no-op, and nothing is logged.
            fromActivity ?: return
            val intent = Intent(fromActivity, EditNoteTagsActivity::class.java)
            intent.putExtra("NOTE_PROBLEMS_AND_QUESTIONS", Gson().toJson(problemsAndQuestions))
            val extraSelectedTags = Gson().toJson(existingCommonTags)
            intent.putExtra("NOTE_TAGS", extraSelectedTags)
            // The same JSON is also stored under a second key, holding the tags as they were at
            // launch.
            intent.putExtra("NOTE_ORIGINAL_TAGS", extraSelectedTags)
            // JSON object keys must be strings, so each pair becomes "first-second", with "_" for
            // a null part; for example, ("x+1", null) becomes "x+1-_".
            val extras = existingTagsPerProblem.map { (key, value) -> Pair("${key.first ?: "_"}-${key.second ?: "_"}", value) }.toMap()
            intent.putExtra("EXISTING_TAGS_PER_PROBLEM", Gson().toJson(extras))
            val provider = fromActivity.application as? IApplication
            // Logged before the activity starts, and only when the application implements
            // IApplication.
            provider?.networkClient?.logActivity(LogActivityTypes.Notebook, "TagEdit", "Open")
            fromActivity.startActivity(intent)
        }
    }
}
