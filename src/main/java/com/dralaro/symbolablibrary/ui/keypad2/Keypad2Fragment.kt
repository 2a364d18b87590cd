/*
 * Hosts a multi-panel keypad and routes its output to an IKeyboardControllerListener found on
 * attach. onCreateView gathers every KeypadPanel view, gives all of them one shared press
 * listener, and builds per-category keyword lists in the selected language. updateKeypadPanels
 * reads state.keyboard, shows the chosen panel and sub-panel, fills the recents or keywords views,
 * and then pushes the same state to every panel. onActivityResult handles popup results only when
 * they are tagged with this keypad's INPUT_SOURCE argument, and it forwards them to nested
 * keypads.
 */
package com.dralaro.symbolablibrary.ui.keypad2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.view.allViews
import androidx.fragment.app.Fragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.models.IKeywordHistory
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.keypad2.Keyboard.KeywordCategory
import com.dralaro.symbolablibrary.ui.keypad2.Keyboard.MainKeyboard
import com.dralaro.symbolablibrary.ui.keypad2.Keyboard.MathKeyboard
import com.dralaro.symbolablibrary.ui.keypad2.components.InputPopupSource
import com.dralaro.symbolablibrary.ui.keypad2.components.KeypadPanel
import com.dralaro.symbolablibrary.ui.keypad2.components.KeywordContainer
import com.dralaro.symbolablibrary.ui.keypad2.panels.RecentKeypad
import keypad.KeyPressHandler
import app.keypad.listeners.KeywordItem
import app.AppContextProvider

/**
 * The fragment finds its sub-views by id in R.layout.fragment_keypad2, so every id looked up in
 * onCreateView must exist in that layout.
 */
class Keypad2Fragment : Fragment() {
    
    /**
     * The input the keypad types into; the parent fragment or the activity implements it.
     */
    interface IKeyboardControllerListener {
        /** Inserts text at the caret, then moves the caret back by cursorOffset places. */
        fun insertText(text: String, cursorOffset: Int)
        fun backspace()
        fun moveLeft()
        fun moveRight()
        fun insertSystemOfEquations()
    }
    
    /**
     * Assigned in onAttach, so reading it before the fragment is attached throws
     * UninitializedPropertyAccessException.
     */
    lateinit var keyboardControllerListener: IKeyboardControllerListener
    /**
     * Empty until onCreateView runs. After that it holds every KeypadPanel in the inflated tree,
     * including hidden ones, so each of them receives setState.
     */
    var panels: List<KeypadPanel> = emptyList()
    /**
     * One KeypadState object is kept for the fragment's lifetime. updateKeypadPanels writes
     * rotationIndex, category and keyboard into it before handing it to the panels.
     */
    val state = KeypadState()
    
    /**
     * Null until onCreateView. It stays null when the activity's application is not an
     * AppContextProvider, because onCreateView then returns early.
     */
    var application: AppContextProvider? = null
        private set
    
    // Panels (Contents)
    private lateinit var alphabeticalPanel: View
    private lateinit var mathPanel: View
    
    // Sub-panels
    private lateinit var abcPanel: View
    private lateinit var greekPanel: View
    private lateinit var chemistryPanel: View
    private lateinit var basicPanel: View
    private lateinit var functionsPanel: View
    private lateinit var algebraPanel: View
    private lateinit var keywordsPanel: View
    private lateinit var recentsPanel: RecentKeypad
    private lateinit var recentsContainer: View
    private lateinit var recentEmptyState: View
    private lateinit var keywordContainer: KeywordContainer
    private lateinit var keywordTitle: TextView
    private lateinit var keywordScroll: ScrollView
    private lateinit var keywordsEmptyState: View
    /**
     * When this is null, the Recent keyword category resolves to an empty list and shows the empty
     * state.
     */
    private var keywordHistory: IKeywordHistory? = null
    
    // Data
    val defaultKeywords = mapOf(
        KeywordCategory.Algebra to listOf(
            "simplify", "solve for", "factor", "expand", "partial fractions",
            "long division", "synthetic division", "prove", "rationalize", "complete the square", "lcm", "gcf",
            "standard deviation", "mean", "median", "mode", "variance", "scientific"
        ),
        KeywordCategory.Calculus to listOf(
            "laplace", "inverse laplace", "volume", "area", "implicit derivative",
            "tangent", "normal", "substitution", "trigonometric substitution int", "by parts int", "arc length",
            "taylor", "fourier", "linear approximation", "riemann", "simpson", "trapezoidal", "l'hopital",
            "function average", "absolute convergence", "separable", "linear", "bernoulli", "exact", "gradient"
        ),
        KeywordCategory.Geometry to listOf(
            "slope", "line", "distance", "midpoint", "parallel", "perpendicular",
            "slope intercept", "area", "circumference", "radius", "center", "foci", "axis", "vertices", "directrix",
            "eccentricity"
        ),
        KeywordCategory.Matrix to listOf(
            "row echelon", "gauss jordan", "eigenvectors", "eigenvalues", "diagonalize",
            "transpose", "inverse matrix", "minors", "cofactors", "characteristic polynomial", "rank",
            "determinant", "trace", "angle", "adjoint", "projection", "unit", "scalar projection"
        ),
        KeywordCategory.Functions to listOf(
            "domain", "range", "inverse function", "asymptotes", "critical points",
            "extreme points", "inflection points", "intercepts", "monotone intervals", "parity", "symmetry",
            "periodicity", "shift", "amplitude", "holes", "end behavior", "concavity", "discontinuity"
        )
    )

    /**
     * Filled once per onCreateView from defaultKeywords. KeywordCategory.Recent never gets an
     * entry here, because recent keywords are rebuilt from keywordHistory on each update.
     */
    private val categoryKeywords = HashMap<KeywordCategory, List<KeywordItem>>()
    
    // Initialization
    private val keyPressListener = KeypadPressListener(this)
    
    /**
     * The parent fragment is checked before the activity, so a parent fragment implementing the
     * interface takes priority. If neither implements it, attaching fails with a RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        keyboardControllerListener = (parentFragment as? IKeyboardControllerListener)
            ?: (activity as? IKeyboardControllerListener)
            ?: throw RuntimeException("Parent activity or parent fragment must implement IKeyboardControllerListener.")
    }
    
    /**
     * All lateinit view fields are assigned here. If the early return below fires, none of them
     * are set.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_keypad2, container, false)
        
        // When the application is not an AppContextProvider, this returns null with no view. The
        // inflated layout is dropped and every view field stays uninitialized.
        application = activity?.application as? AppContextProvider ?: return null
        
        // Setup keypad panels
        panels = view.allViews.filterIsInstance<KeypadPanel>().toList()
        // All panels share one listener instance. onDestroy clears it again.
        panels.forEach { panel ->
            panel.keyPressListener = keyPressListener
        }
        
        // Setup alphabetical panel and sub-panels
        alphabeticalPanel = view.findViewById<View>(R.id.alphabetical)
        
        // Setup math panel and sub-panels
        mathPanel = view.findViewById<View>(R.id.math)
        
        basicPanel = view.findViewById<View>(R.id.basic)
        functionsPanel = view.findViewById<View>(R.id.functions)
        algebraPanel = view.findViewById<View>(R.id.algebra)
        keywordsPanel = view.findViewById<View>(R.id.keywords)
        recentsContainer = view.findViewById<View>(R.id.recents_container)
        recentEmptyState = view.findViewById<View>(R.id.recent_empty_state)

        // This view is typed as RecentKeypad because the recents branch of updateKeypadPanels
        // calls setKeys and reads its application.
        recentsPanel = view.findViewById<RecentKeypad>(R.id.recents)

        // Setup keypads
        abcPanel = view.findViewById<View>(R.id.abc_keypad)
        greekPanel = view.findViewById<View>(R.id.greek_keypad)
        chemistryPanel = view.findViewById<View>(R.id.chemistry_keypad)

        // Setup keywords
        keywordContainer = view.findViewById<KeywordContainer>(R.id.keyword_container)
        keywordScroll = view.findViewById<ScrollView>(R.id.keyword_scroll)
        keywordTitle = view.findViewById<TextView>(R.id.keyword_title)
        // The keyword history is captured once here. Later updates of the Recent category read
        // whatever list it holds at that time.
        keywordHistory = (activity?.application as? AppContextProvider)?.let { (it as ApplicationBase).keywordHistory }
        keywordsEmptyState = view.findViewById<View>(R.id.keywords_empty_state)

        // Setup language for commands
        activity?.also { activity ->
            val languageCode = (activity.application as AppContextProvider).language.getSelectedLanguage(activity)
            // Keyword lists are only built when the application is an ApplicationBase. Otherwise
            // categoryKeywords stays empty and default categories leave the keyword container
            // untouched.
            val application = activity.application as? ApplicationBase
            
            application?.let { application ->
                val library = application.buttonsCommandsLibrary
                val commands = library.buttonsCommands
                
                // Order within each category follows defaultKeywords. A command with no library
                // entry, or no display text for languageCode, is dropped, so a category can end up
                // shorter than its default list or empty.
                defaultKeywords.forEach { (category, keywords) ->
                    categoryKeywords[category] = keywords.mapNotNull { command ->
                        commands[command]?.display?.get(languageCode)?.let { name ->
                            KeywordItem(command, name)
                        }
                    }
                }
            }
        }
        
        // Keyword taps go to a separate KeyPressHandler, not the shared panel listener used by the
        // keypad panels.
        keywordContainer.keywordPressListener = KeyPressHandler(this)

        return view
    }
    
    /**
     * Detaching the listener means no panel can still call into this fragment after it is
     * destroyed.
     */
    override fun onDestroy() {
        panels.forEach { panel ->
            panel.keyPressListener = null
        }
        
        super.onDestroy()
    }
    
    /**
     * Panels are refreshed every time the fragment resumes, so changes made to state while it was
     * paused appear here.
     */
    override fun onResume() {
        super.onResume()

        // alphabeticalPanel stands in for all view fields. If onCreateView returned early, the
        // crash is recorded instead of throwing from updateKeypadPanels.
        if (::alphabeticalPanel.isInitialized) {
            updateKeypadPanels()
        } else {
            val exception = Exception("lateinit property alphabeticalPanel has not been initialized")
            FirebaseCrashlytics.getInstance().recordException(exception)
        }
    }
    
    /**
     * Public so callers can change state.keyboard and then refresh. It needs onCreateView to have
     * completed, since it touches the lateinit views directly.
     */
    fun updateKeypadPanels() {
        state.keyboard.let { keyboard -> when (keyboard) {
            is Keyboard.MainKeyboardHolder ->
            {
                alphabeticalPanel.visibility = View.VISIBLE
                mathPanel.visibility = View.GONE
                
                when (keyboard.mainKeyboard) {
                    MainKeyboard.ABC -> {
                        abcPanel.visibility = View.VISIBLE
                        greekPanel.visibility = View.GONE
                        chemistryPanel.visibility = View.GONE
                        // Every alphabetical keyboard uses rotation index 3, while the math
                        // keyboards below use 0; panels read this through setState.
                        state.rotationIndex = 3
                    }
                    MainKeyboard.Greek -> {
                        abcPanel.visibility = View.GONE
                        greekPanel.visibility = View.VISIBLE
                        chemistryPanel.visibility = View.GONE
                        state.rotationIndex = 3
                    }
                    MainKeyboard.Chemistry -> {
                        abcPanel.visibility = View.GONE
                        greekPanel.visibility = View.GONE
                        chemistryPanel.visibility = View.VISIBLE
                        state.rotationIndex = 3
                    }
                }
            }
            is Keyboard.MathKeyboardHolder ->
            {
                alphabeticalPanel.visibility = View.GONE
                mathPanel.visibility = View.VISIBLE
                state.rotationIndex = 0
                
                // Every math sub-panel is hidden first, so only the branch chosen below makes one
                // visible again.
                basicPanel.visibility = View.GONE
                functionsPanel.visibility = View.GONE
                algebraPanel.visibility = View.GONE
                keywordsPanel.visibility = View.GONE
                recentsContainer.visibility = View.GONE
                
                when (val mathKeyboard = keyboard.mathKeyboard) {
                    is MathKeyboard.Basic -> {
                        basicPanel.visibility = View.VISIBLE
                    }
                    is MathKeyboard.Functions -> {
                        functionsPanel.visibility = View.VISIBLE
                    }
                    is MathKeyboard.Algebra -> {
                        algebraPanel.visibility = View.VISIBLE
                    }
                    is MathKeyboard.Recents -> {
                        recentsContainer.visibility = View.VISIBLE

                        // Update data
                        val spacer = KeyDescriptor(TapAction.NoActionSpacer).apply { theme = Theme.GrayBlack }
                        // Recents come from the application's keypad history. Any history key
                        // missing from KeyLibrary.descriptorsByKey is silently skipped.
                        val keypadHistory = (recentsPanel.application as ApplicationBase).keypadHistory
                        val recentKeys = keypadHistory.items
                            .mapNotNull { item -> 
                                KeyLibrary.descriptorsByKey[item.key]
                            }
                        // Emptiness is measured before padding, because the rows passed to setKeys
                        // are always full of spacers even with no history.
                        val isEmpty = recentKeys.isEmpty()

                        // Lay out the recent keys as 4 rows of 7, filling gaps with spacer keys
                        val chunks = recentKeys.chunked(7)
                        // The grid is always 4 rows of 7. With 10 recent keys, the chunks are 7
                        // and 3, so row 0 holds 7 keys, row 1 holds 3 keys plus 4 spacers, and
                        // rows 2 and 3 are all spacers. Keys beyond the 28th fall into a fifth
                        // chunk and are not shown.
                        val rows = (0 until 4).map { row ->
                            if (chunks.size > row) {
                                if (chunks[row].size < 7) {
                                    val missing = 7 - chunks[row].size
                                    val padding = if (missing > 0) (0 until missing).map { spacer } else emptyList()
                                    chunks[row] + padding.toTypedArray()
                                } else {
                                    chunks[row]
                                }
                            } else {
                                // A row with no chunk is filled with seven references to the same
                                // spacer descriptor.
                                listOf(*(0 until 7).map { spacer }.toTypedArray())
                            }
                        }
                        
                        // Update UI
                        recentsPanel.setKeys(rows)
                        
                        // Show empty state if no recents
                        if (isEmpty) {
                            recentEmptyState.visibility = View.VISIBLE
                        } else {
                            recentEmptyState.visibility = View.GONE
                        }
                    }
                    // Sub-menus for keywords
                    is MathKeyboard.KeywordsKeyboard -> run keywords@{
                        keywordsPanel.visibility = View.VISIBLE
                        
                        // A category in the requested keyboard is remembered in state.category. A
                        // keyboard without one falls back to the last remembered category.
                        val category = mathKeyboard.category?.also { state.category = it } ?: state.category
                        
                        // The keyboard is rewritten with the resolved category, so later refreshes
                        // see a concrete category even if the request had none.
                        state.keyboard = Keyboard.MathKeyboardHolder(
                            MathKeyboard.KeywordsKeyboard(category)
                        )
                        
                        // Set keywords
                        if (category == KeywordCategory.Recent) {
                            // Recent keywords
                            val languageCode = activity?.let { c -> (c.application as AppContextProvider).language.getSelectedLanguage(c) } ?: return@keywords
                            
                            // The recent keywords are mapped the same way as in onCreateView.
                            // History entries without a keywordCommand, or without display text in
                            // the current language, are dropped.
                            val application = activity?.application as? ApplicationBase
                            
                            val recentKeywords: List<KeywordItem> = application?.let { application ->
                                val library = application.buttonsCommandsLibrary
                                val commands = library.buttonsCommands
                                
                                keywordHistory?.keywords?.mapNotNull { keyword ->
                                    keyword.keywordCommand?.let { command ->
                                        commands[command]?.display?.get(languageCode)?.let { name ->
                                            KeywordItem(command, name)
                                        }
                                    }
                                } ?: emptyList()
                            } ?: emptyList()
                            
                            // Update UI
                            keywordContainer.keywords = recentKeywords
                            
                            // Show empty state if no recents
                            if (recentKeywords.isEmpty()) {
                                // The empty-state view belongs to the keywords panel and is shown
                                // only for an empty Recent list. Default categories always hide
                                // it.
                                keywordsEmptyState.visibility = View.VISIBLE
                            } else {
                                keywordsEmptyState.visibility = View.GONE
                            }
                        } else {
                            // Default keywords
                            categoryKeywords[category]?.let { keywords ->
                                // Set category keywords
                                keywordContainer.keywords = keywords
                            }
                            
                            // Hide empty state
                            keywordsEmptyState.visibility = View.GONE
                        }
                        
                        // Set category title
                        keywordTitle.text = "${getString(category.labelResId)}:"
                        // Each refresh jumps back to the top of the keyword list. When the Recent
                        // branch returns early for lack of an activity, the title and scroll are
                        // left as they were, but the panels below still receive the state.
                        keywordScroll.scrollTo(0, 0)
                    }
                }
            }
        }}
        
        // Update each panel
        panels.forEach { panel ->
            panel.setState(state)
        }
    }
    
    /**
     * Results are first passed on to keypads nested in sibling fragments. This fragment then
     * reacts only if its arguments carry an INPUT_SOURCE and the returned POPUP_SOURCE equals it.
     * Without a source, the method returns before reaching super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handle inner fragments
        parentFragmentManager.fragments.forEach { fragment ->
            if (fragment !is Keypad2Fragment) {
                // Only Keypad2Fragment children of non-keypad siblings are reached, and they are
                // skipped when the sibling's class name contains "SolutionFragment".
                fragment.childFragmentManager.fragments
                    .filterIsInstance<Keypad2Fragment>()
                    .forEach { innerFragment ->
                        if (!fragment.javaClass.name.contains("SolutionFragment")) {
                            innerFragment.onActivityResult(requestCode, resultCode, data)
                        }
                    }
            }
        }
        
        // Popup source this keypad was opened for
        val source = arguments?.let { args ->
            val source = if (Build.VERSION.SDK_INT >= 33) {
                // From API 33 the typed getSerializable overload is used. Older versions use the
                // untyped call and a safe cast.
                args.getSerializable("INPUT_SOURCE", InputPopupSource::class.java)
            } else {
                args.getSerializable("INPUT_SOURCE") as? InputPopupSource
            }
            
            return@let source as? InputPopupSource
        } ?: return
        
        // Handle boolean operator selection
        if (requestCode - (parentFragment?.hashCode() ?: 0) == 815) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val resultSource = if (Build.VERSION.SDK_INT >= 33) {
                    data.getSerializableExtra("POPUP_SOURCE", InputPopupSource::class.java)
                } else {
                    data.getSerializableExtra("POPUP_SOURCE") as? InputPopupSource
                }
                
                // This equality check keeps a popup result meant for another input source from
                // inserting text here.
                if (resultSource == source) {
                    data.getStringExtra("LATEX")?.also { latex ->
                        keyboardControllerListener.insertText(latex, 0)
                    }
                }
            }
        }

        // Handle matrix selection
        if (requestCode - (parentFragment?.hashCode() ?: 0) == 811) {
            // This branch mirrors the one above, but the caret is moved back by the MOVEBACK
            // extra, which defaults to 0 when absent.
            if (resultCode == Activity.RESULT_OK && data != null) {
                val resultSource = if (Build.VERSION.SDK_INT >= 33) {
                    data.getSerializableExtra("POPUP_SOURCE", InputPopupSource::class.java)
                } else {
                    data.getSerializableExtra("POPUP_SOURCE") as? InputPopupSource
                }
                
                if (resultSource == source) {
                    data.getStringExtra("LATEX")?.also { latex ->
                        keyboardControllerListener.insertText(latex, data.getIntExtra("MOVEBACK", 0))
                    }
                }
            }
        }

        // Default handling
        super.onActivityResult(requestCode, resultCode, data)
    }

    /** Hides this keypad; the host shows it again with a show() transaction. */
    fun dismissKeyboard() {
        // hide keeps the fragment and its views, so state and the panel listeners survive. The
        // commit is applied asynchronously by the fragment manager.
        parentFragmentManager.beginTransaction().hide(this).commit()
    }

    companion object
}
