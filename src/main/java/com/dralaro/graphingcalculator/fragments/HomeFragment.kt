package com.dralaro.graphingcalculator.fragments

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.GestureDetectorCompat
import app.dispatch.DispatchRunnable
import app.graph.ConsoleLogClient
import app.graph.GraphActions
import app.graph.GraphDataCallback
import app.graph.GraphEventCallback
import app.graph.GraphJsBridge
import app.graph.GraphJsonCallback
import app.graph.GraphLoadAction
import app.graph.GraphPointLambda
import app.graph.GraphTouchListener
import app.graph.GraphValueCallback
import app.graph.HomeButtonClickListener
import app.graph.HomeFragmentAction
import app.graph.HomeFragmentCallbacks
import app.graph.HomeWebViewClient
import app.graph.KeyInsertAction
import app.graph.CallbackAdapter
import app.graph.KeyboardToggleTask
import app.graph.LayoutTransitionListener
import app.graph.MenuItemListener
import app.graph.NewGraphAction
import app.graph.PadKeyAction
import app.graph.PanEvent
import app.graph.PinchZoomListener
import app.graph.SaveGraphAction
import app.graph.UiTextRunnable
import app.graph.ZoomEvent
import app.install.ActivityUtils
import app.results.CallInput
import app.tasks.FragmentGestureListener
import app.tasks.UiActionRunnable
import bolts.Task
import bolts.TaskCompletionSource
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.model.CurrentlyDisplayedGraph
import com.dralaro.symbolablibrary.models.Persistence
import com.dralaro.symbolablibrary.networking.LogActivityTypes
import com.dralaro.symbolablibrary.ui.fragments.MainAppFragment
import com.dralaro.symbolablibrary.ui.keypad2.Keypad2Fragment
import com.dralaro.symbolablibrary.ui.keypad2.components.InputPopupSource
import com.dralaro.symbolablibrary.utils.AppUtils
import com.github.rubensousa.floatingtoolbar.FloatingToolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * The graph screen (tab 0). It hosts the graph, expression, table and floating-input pages with
 * their JS bridge, the top buttons, the floating toolbar and the keypad (Keypad2Fragment, in the
 * keyboard container, shown when the expression page is touched); the pieces in app.graph do the
 * work and call back into it. The keypad's keys go to the expression page.
 */
class HomeFragment : MainAppFragment(), Keypad2Fragment.IKeyboardControllerListener {

    val logTag = "HomeFragment"

    var graphWebView: WebView? = null
    var inputWebView: WebView? = null
    var panelWebView: WebView? = null
    var floatingInputView: WebView? = null
    var progressOverlay: View? = null
    var dragOverlay: View? = null
    var btnAnalyticsColoring: View? = null
    var floatingButton: FloatingActionButton? = null
    var floatingToolbar: FloatingToolbar? = null
    var titleView: TextView? = null
    var scrollView: ScrollView? = null
    var keyboardContainer: FrameLayout? = null
    var coordinatorLayout: CoordinatorLayout? = null
    var footerView: View? = null
    var panelContainer: ViewGroup? = null
    private var controlsView: View? = null
    private var homeButton: View? = null

    /** Set in onCreate from the persisted graph. */
    var currentlyDisplayedGraph: CurrentlyDisplayedGraph? = null
    val persistence: Persistence get() = GraphingCalculatorApp.instance.persistence
    /** Pixels per CSS pixel of the pages. */
    val density: Float get() = resources.displayMetrics.density

    var isWebViewReady = false
    var isGraphLive = false
    var graphReady = false
    // Fields, so their JVM setters don't clash with setHomeVisible and setFullScreen.
    @JvmField var homeVisible = true
    @JvmField var isFullScreen = false
    var wasListVisible = true
    var isPanning = false
    var hasRecentlyTapped = false
    /**
     * False when the page is null, or when it or any ancestor is hidden or detached.
     */
    val hasVisibleGraphView: Boolean get() = graphWebView?.isShown == true
    var hasShownOnboardingMessage = false
    var waitingForGraphData = false
    var shouldBackup = false
    /** Number of the newest plotting request; only its answer is drawn and stored. */
    @Volatile var plotRequest = 0
    /** A step-by-step link's solution request is on its way; later taps wait for its answer. */
    var generateChoices = false
    var adjustOnTransition = true
    var transitionFinished = true
    var panelReady = false
    var canPromptForRating = true
    /** Whether to ask before unsaved changes are replaced. */
    var promptOnUnsavedChanges = true
    var shareSourcePage = "graphing"
    var pendingValue = ""
    var pendingSource = ""
    var pendingFunctions = ""
    var pendingScriptId: String? = null

    var scaleGestureDetector: ScaleGestureDetector? = null
    var scaleListener: PinchZoomListener? = null
    var gestureHolder: GestureDetectorCompat? = null
    /** Pinch steps and pan deltas; onViewCreated merges each burst and hands it to GraphEventCallback. */
    val zoomEvents: PublishSubject<ZoomEvent> = PublishSubject.create()
    val panEvents: PublishSubject<PanEvent> = PublishSubject.create()
    private val gestureSubscriptions = CompositeDisposable()

    /**
     * Registered while the fragment is constructed, because registerForActivityResult must run
     * before the fragment is created. Each launcher gets its own HomeFragmentCallbacks, told apart
     * by the number.
     */
    val cameraLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), HomeFragmentCallbacks(this, 2))
    val solutionLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), HomeFragmentCallbacks(this, 1))
    var callInput: CallInput<String>? = null
    var alternateCallInput: CallInput<String>? = null
    /** Completed with the page's shareData. */
    var shareTaskSource: TaskCompletionSource<String?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loaded before any view exists, so onViewCreated already has the restored title and
        // formulas.
        currentlyDisplayedGraph = CurrentlyDisplayedGraph(GraphingCalculatorApp.instance).apply { loadFromPersistence() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val root = inflater.inflate(R.layout.fragment_home, container, false)
        graphWebView = root.findViewById(R.id.home_graph_webview)
        inputWebView = root.findViewById(R.id.home_input_webview)
        panelWebView = root.findViewById(R.id.home_panel_webview)
        floatingInputView = root.findViewById(R.id.home_floating_input)
        progressOverlay = root.findViewById(R.id.home_progress_overlay)
        dragOverlay = root.findViewById(R.id.home_drag_overlay)
        btnAnalyticsColoring = root.findViewById(R.id.home_analytics_coloring)
        floatingButton = root.findViewById(R.id.home_floating_button)
        floatingToolbar = root.findViewById(R.id.home_floating_toolbar)
        titleView = root.findViewById(R.id.home_title)
        scrollView = root.findViewById(R.id.home_scroll)
        keyboardContainer = root.findViewById(R.id.home_keyboard_container)
        coordinatorLayout = root.findViewById(R.id.home_coordinator)
        footerView = root.findViewById(R.id.home_footer)
        panelContainer = root.findViewById(R.id.home_panel_container)
        controlsView = root.findViewById(R.id.home_controls)
        homeButton = root.findViewById(R.id.home_reset_button)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        graphWebView?.let { loadPage(it, GRAPH_PAGE) }
        inputWebView?.let { loadPage(it, INPUT_PAGE) }
        panelWebView?.let { loadPage(it, TABLE_PAGE) }
        // The floating input runs the input page's commands but gets no bridge, so its load does
        // not report the main input ready again.
        floatingInputView?.let { loadPage(it, INPUT_PAGE) }
        // The floating input is left out, so only these three pages can call back. Each page gets
        // its own bridge object.
        listOf(graphWebView, inputWebView, panelWebView).forEach { it?.addJavascriptInterface(GraphJsBridge(this), BRIDGE_NAME) }

        val pinchListener = PinchZoomListener(this)
        scaleListener = pinchListener
        scaleGestureDetector = ScaleGestureDetector(context, pinchListener)
        gestureHolder = GestureDetectorCompat(context, FragmentGestureListener(this))
        graphWebView?.setOnTouchListener(GraphTouchListener(1, this))
        panelWebView?.setOnTouchListener(GraphTouchListener(0, this))

        // The list index is the button's HomeButtonClickListener index; the title renames.
        listOf(R.id.home_full_screen_button, R.id.home_camera_button, R.id.home_title, R.id.home_reset_button, R.id.home_share_button)
            .forEachIndexed { index, id -> view.findViewById<View>(id)?.setOnClickListener(HomeButtonClickListener(this, index)) }
        floatingToolbar?.setMenu(R.menu.graphing_menu)
        floatingToolbar?.setClickListener(MenuItemListener(this))
        floatingButton?.setOnClickListener { setToolbarExpanded(true) }
        // The keypad types into the expression page; its matrix and set/logic popups answer for
        // the page as InputPopupSource.Input.
        if (childFragmentManager.findFragmentById(R.id.home_keyboard_container) == null) {
            // Added only when none is there: after recreation the child fragment manager restores
            // the earlier keypad, and a second one would stack on top of it.
            val keypad = Keypad2Fragment().apply { arguments = Bundle().apply { putSerializable(KEYPAD_SOURCE, InputPopupSource.Input) } }
            childFragmentManager.beginTransaction().replace(R.id.home_keyboard_container, keypad).commit()
        }
        // Returning false lets the page handle the touch as well, placing its caret. The keypad
        // opens once per tap, on lift.
        inputWebView?.setOnTouchListener { _, event -> if (event.actionMasked == MotionEvent.ACTION_UP) showKeyboard(); false }
        (panelContainer?.parent as? ViewGroup)?.layoutTransition?.addTransitionListener(LayoutTransitionListener(this))
        // The graph restored in onCreate shows its title at once: the pager's first applyState
        // comes before the pages are ready, so it does not.
        updateGraphState()

        // Each 50 ms window becomes two lists in order, its ongoing events and then its ended
        // ones. For example, moves m1 and m2 with end e give [m1, m2] and then [e].
        val zoomCallback = GraphEventCallback(this, 0)
        val panCallback = GraphEventCallback(this, 1)
        // A burst's steps go on before its end, so the whole gesture reaches the page before donePanning.
        gestureSubscriptions.addAll(
            zoomEvents.buffer(GESTURE_BURST_MS, TimeUnit.MILLISECONDS)
                .concatMapIterable { burst -> burst.partition { !it.ended }.toList() }
                .filter { GraphPointLambda.HAS_ITEMS(it) as Boolean }
                .map(CallbackAdapter(0, GraphPointLambda(3)))
                .subscribe(CallbackAdapter(0, zoomCallback)),
            panEvents.buffer(GESTURE_BURST_MS, TimeUnit.MILLISECONDS)
                .concatMapIterable { burst -> burst.partition { !it.ended }.toList() }
                .filter { GraphPointLambda.HAS_ITEMS_ALT(it) as Boolean }
                .map(CallbackAdapter(1, GraphPointLambda(this)))
                .subscribe(CallbackAdapter(1, panCallback)))
    }

    override fun onDestroyView() {
        // clear, not dispose: the container stays usable, so the next onViewCreated can add the
        // new view's subscriptions.
        gestureSubscriptions.clear()
        super.onDestroyView()
    }

    /** Back closes the open keypad and keeps the press; otherwise the press goes on to the activity. */
    override val isReady: Boolean get() = keyboardContainer?.visibility == View.VISIBLE && run { hideKeyboard(); true }

    override fun applyState(animated: Boolean) {
        // Does nothing until the graph is live and the pages are ready.
        if (isGraphLive && isWebViewReady) onReady()
    }

    override fun onReady() = updateGraphState()

    private fun loadPage(webView: WebView, page: String) {
        // Set before loading, so the page's scripts run from its first load.
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = HomeWebViewClient(page, this)
        webView.webChromeClient = ConsoleLogClient(page, this)
        webView.loadUrl(AppUtils.buildAssetUrl(requireContext(), page))
    }

    /** Runs script in view on the UI thread; the task gets its result, or null without a view. */
    fun evaluateJavascriptWithCallback(view: WebView?, script: String): Task<Any?> {
        val source = TaskCompletionSource<Any?>()
        val activity = activity
        // With no view, or with a detached fragment, the task still completes with null, so
        // continuations run.
        if (view == null || activity == null) {
            source.setResult(null)
        } else {
            // WebView calls must happen on the UI thread, and callers may be on another thread.
            activity.runOnUiThread(UiActionRunnable(this, script, view, source, 1))
        }
        return source.task
    }

    fun runGraphScript(script: String) = evaluateJavascriptWithCallback(graphWebView, script)

    fun runInputScript(script: String) = evaluateJavascriptWithCallback(inputWebView, script)

    /** Pushes the current graph to the graph page. */
    fun refreshGraph() {
        // Without an activity nothing is queued and the request is dropped.
        activity?.runOnUiThread(HomeFragmentAction(this, 12))
    }

    /** Shows the current graph's title. */
    fun updateGraphState() {
        // With no current graph, the title shown is empty.
        activity?.runOnUiThread(UiTextRunnable(this, currentlyDisplayedGraph?.title ?: "", 0))
    }

    /**
     * The callback gets the graph JSON once the pages have sent both of its parts again: the
     * expression page its function list, the graph page its settings.
     */
    fun afterGraphUpdate(callback: CurrentlyDisplayedGraph.ICollectedGraphJson) {
        activity?.runOnUiThread {
            // Cleared before either request, so the callback waits for both fresh answers rather
            // than using a part collected earlier.
            currentlyDisplayedGraph?.clearCache()
            inputWebView?.evaluateJavascript("getFunctionList();", GraphValueCallback(callback, this, 0))
            graphWebView?.evaluateJavascript("getSettings();", GraphValueCallback(callback, this, 1))
        }
    }

    /** Drops the current graph (its id, title and changes) and clears the graph page. */
    fun clearGraph(): Task<Any?> {
        currentlyDisplayedGraph?.resetGraphInfo(true)
        // Refreshed here so the title shown matches the reset graph.
        updateGraphState()
        return runGraphScript("clearGraph();")
    }

    fun clearEquation(): Task<Any?> = runInputScript("loadBlankGraph();")

    /**
     * Loads a notebook graph by its remote id: the note's graph JSON (from the synced notebook) goes
     * to the server for its plotting info, and both make it the current, saved graph. An id whose
     * graph the notebook does not hold is not sent: the current graph stays and is drawn, and a
     * message says why (signed out, the notebook is empty; signed in, it has not synced the graph).
     */
    fun loadGraph(remoteId: String) {
        val app = GraphingCalculatorApp.instance
        // An empty graph or the text "null" counts as no graph.
        val graph = app.noteRepository.getNote(remoteId)?.graph?.takeUnless { it.isEmpty() || it == "null" }
        if (graph == null) {
            val reason = if (app.userAccountModel.isLoggedIn) R.string.please_check_your_internet_connection_and_try_again else R.string.notebook_log_in_prompt
            context?.let { showStatusMessage(true, it.getString(reason)) }
            // A blank graph has nothing to redraw.
            if (currentlyDisplayedGraph?.isBlankGraph == false) refreshGraph()
            return
        }
        // Set before the request, so even an answer that arrives at once finds it set.
        waitingForGraphData = true
        showSpinner()
        app.noteDataFinder.findData(graph, shareSourcePage, GraphDataCallback(this, graph))
    }

    /**
     * Clears the graph, then draws functions (separated by ';'). The expression page, which holds
     * the graph's functions, lists them, and the graph is kept and plotted from it as after a key.
     */
    fun loadFunctions(functions: String) {
        // The functions are drawn only after the clear has finished, on the UI thread.
        clearGraph().continueWith(GraphLoadAction(this, functions), Task.UI_THREAD_EXECUTOR)
        // Kept until listed; listLoadedGraph empties it, so the functions are listed only once.
        loadedFunctions = functions
        // An expression page that is not ready yet lists them once it is.
        if (isWebViewReady) listLoadedGraph()
    }

    /** Functions loaded that the expression page has yet to list. */
    private var loadedFunctions = ""

    /**
     * quote makes a JSON string literal, which the script reads as a JS string, so quotes and
     * backslashes in the functions survive.
     */
    private fun listFunctions(functions: String) = runInputScript("loadGraphFromFunctions(${JSONObject.quote(functions)});")

    /**
     * Lists the graph on the expression page: the functions just loaded, which are then kept and
     * plotted as after a key, or else the current (restored) graph's formulas.
     */
    fun listLoadedGraph() {
        // Taken and emptied in one step, so a later call lists the restored graph instead of
        // loading these functions again.
        val functions = loadedFunctions.also { loadedFunctions = "" }
        if (functions.isEmpty()) return listGraphFunctions()
        listFunctions(functions)
        // Set before onInputEdited, so the graph JSON that follows is kept as loaded rather than
        // marked edited.
        loadedGraphListed = true
        onInputEdited()
    }

    /** Set while the graph JSON of a graph just listed is collected: it is kept, not marked edited. */
    var loadedGraphListed = false

    /** Lists the current graph's formulas (from its graph JSON) on the expression page. */
    fun listGraphFunctions() {
        // No graph (the !! throws), unreadable JSON, or no formulas array: nothing is listed.
        val formulas = runCatching { JSONObject(currentlyDisplayedGraph!!.graphingInfo).getJSONArray("formulas") }.getOrNull() ?: return
        // Formulas ["y=x", "y=2x"] are listed as y=x;y=2x, the form loadFunctions takes.
        listFunctions((0 until formulas.length()).joinToString(";") { formulas.getString(it) })
    }

    fun queueVariables(functions: String?) {
        functions?.let { loadFunctions(it) }
    }

    fun initializeSharedGraph(graphId: String?, udid: String?) {
        graphId?.let { loadGraph(it) }
    }

    fun onGraphLoaded() {
        updateGraphState()
        listGraphFunctions()
    }

    fun onGraphRemoved() = onInputEdited()

    fun onNewGraph() = updateGraphState()

    fun startNewGraph() {
        // Runs NewGraphAction on the UI thread, whichever thread calls this.
        Task.forResult<Any?>(null).continueWith(NewGraphAction(this), Task.UI_THREAD_EXECUTOR)
    }

    /** Persists the current graph once after shouldBackup is set. */
    fun backupGraph() {
        if (shouldBackup) {
            currentlyDisplayedGraph?.persist()
            // Reset after persisting, so repeated calls write the graph only once per change.
            shouldBackup = false
        }
    }

    /** Asks to save, discard or cancel; actions gets the answer. */
    fun confirmUnsavedChanges(actions: GraphActions) {
        activity?.runOnUiThread(DispatchRunnable(4, this, actions))
    }

    /** Saves the graph; actions hears whether the save succeeded. */
    fun applyGraphActions(actions: GraphActions) = requestSaveAccess { afterGraphUpdate(GraphJsonCallback(this, actions)) }

    /** Runs onAccess for a signed-in user; anyone else is sent to log in first. */
    fun requestSaveAccess(onAccess: () -> Any?) {
        // Signed-out users are sent to log in, and onAccess is not run for them here.
        if (GraphingCalculatorApp.instance.userAccountModel.isLoggedIn) onAccess() else SaveGraphAction(this).invoke()
    }

    fun showRenameDialog(title: String, onRename: (String) -> Any?) {
        val context = context ?: return
        // Starts with the current title. onRename gets the text as typed, even when empty, and
        // Cancel calls nothing.
        val input = EditText(context).apply { setText(title) }
        AlertDialog.Builder(context)
            .setTitle(R.string.rename_graph)
            .setView(input)
            .setPositiveButton(R.string.ok) { _, _ -> onRename(input.text.toString()) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    fun resetZoom() {
        isPanning = false
    }

    /** Stacks the bitmaps top to bottom. */
    fun combineBitmaps(bitmaps: List<Bitmap>): Bitmap {
        // The result is the widest width by the total height: 100x50 over 80x30 gives 100x80, with
        // transparent space right of the narrower bitmap. An empty list throws from maxOf.
        val combined = Bitmap.createBitmap(bitmaps.maxOf { it.width }, bitmaps.sumOf { it.height }, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(combined)
        var top = 0f
        for (bitmap in bitmaps) {
            canvas.drawBitmap(bitmap, 0f, top, null)
            top += bitmap.height
        }
        return combined
    }

    fun displayBrowserOverlay(visible: Boolean) = setListVisible(visible)

    fun showSpinner() {
        activity?.runOnUiThread(HomeFragmentAction(this, 4))
    }

    fun hideSpinner() {
        activity?.runOnUiThread(HomeFragmentAction(this, 0))
    }

    fun showStatusMessage(isError: Boolean, message: String) {
        val activity = activity ?: return
        activity.runOnUiThread { ActivityUtils.showMessage(activity, message, isError) }
    }

    // These may be called from the pages' bridge thread, so the views change on the UI thread.
    fun setHomeVisible(visible: Boolean) = showView(homeButton, visible)

    fun setControlsVisible(visible: Boolean) = showView(controlsView, visible)

    fun setTableVisible(visible: Boolean) = showView(panelContainer, visible)

    fun setListVisible(visible: Boolean) = showView(scrollView, visible)

    private fun showView(view: View?, visible: Boolean) {
        // GONE frees the view's space in the layout; a null view is ignored.
        activity?.runOnUiThread { view?.visibility = if (visible) View.VISIBLE else View.GONE }
    }

    fun setFullScreen(fullScreen: Boolean) {
        isFullScreen = fullScreen
    }

    fun setToolbarExpanded(expanded: Boolean) {
        if (expanded) floatingToolbar?.show() else floatingToolbar?.hide()
    }

    fun setInputActive(active: Boolean) {
        if (active) {
            inputWebView?.requestFocus()
            showKeyboard()
        } else {
            inputWebView?.clearFocus()
        }
    }

    /**
     * Null until the keypad's transaction has run, since commit only schedules it.
     */
    val keypad: Keypad2Fragment? get() = childFragmentManager.findFragmentById(R.id.home_keyboard_container) as? Keypad2Fragment

    /** Shows the keypad in place of the graph controls (again after its Go key hid it). */
    fun showKeyboard() {
        // Only a hidden keypad gets a show transaction.
        keypad?.takeIf { it.isHidden }?.let { childFragmentManager.beginTransaction().show(it).commit() }
        activity?.runOnUiThread(KeyboardToggleTask(this, Ref.BooleanRef(), 0))
    }

    // The keypad's host interface: each key goes to the expression page.

    /** Go sends a carriage return, which closes the keypad; any other text is typed. */
    override fun insertText(text: String, cursorOffset: Int) {
        // Go's carriage return is never typed into the page.
        if (text == "\r") hideKeyboard() else KeyInsertAction(this, 0).invoke(text, cursorOffset, true)
    }

    override fun backspace() {
        PadKeyAction(this, 0).invoke()
    }

    override fun moveLeft() {
        PadKeyAction(this, 1).invoke()
    }

    override fun moveRight() {
        PadKeyAction(this, 2).invoke()
    }

    /** Types a two-line system with the caret in its first line. */
    override fun insertSystemOfEquations() = insertText(SYSTEM_OF_EQUATIONS, 2)

    fun hideKeyboard() {
        activity?.runOnUiThread(KeyboardToggleTask(this, Ref.BooleanRef(), 1))
    }

    /** Inserts text in the expression page with the caret moved back by offset, then redraws. */
    fun insertInput(text: String, offset: Int, log: Boolean) {
        // Doubled so the backslashes survive the quoted script string; a new line is written \n.
        val escaped = text.replace("\\", "\\\\").replace("\n", "\\n")
        if (log) {
            // The escaped text is what gets logged.
            GraphingCalculatorApp.instance.networkClient.logActivity(LogActivityTypes.Pad, "Key", escaped)
        }
        // For the text \sqrt{} and offset 1, the page runs addToInput("\\sqrt{}", 1);
        runInputScript("addToInput(\"$escaped\", $offset);")
        // Every insertion redraws, whether or not it is logged.
        onInputEdited()
    }

    /** Redraws from the expression page's plot info. */
    fun onInputEdited() {
        activity?.runOnUiThread(HomeFragmentAction(this, 1))
    }

    fun onUserTouch() {
        hasRecentlyTapped = true
    }

    companion object {
        // Pages under assets/, named PAGE_android_LANG.html (AppUtils.buildAssetUrl).
        private const val GRAPH_PAGE = "graph"
        private const val INPUT_PAGE = "input"
        private const val TABLE_PAGE = "table"
        /**
         * The pages reach GraphJsBridge as the global object Android, so renaming it breaks their
         * calls.
         */
        private const val BRIDGE_NAME = "Android"
        /**
         * Gesture events this close together form one burst.
         */
        private const val GESTURE_BURST_MS = 50L
        /** The argument Keypad2Fragment reads its popup source from. */
        const val KEYPAD_SOURCE = "INPUT_SOURCE"
        /**
         * The text is \begin{cases}\\\end{cases}: one \\ line break, giving two empty lines.
         */
        const val SYSTEM_OF_EQUATIONS = "\\begin{cases}\\\\\\end{cases}"
    }
}
