// Library branches of the merged dispatcher MultiRoleHolder.kt, moved here unchanged: nothing in the app
// passes their flags and they can't compile against the served libraries. Kept out of the build.
import actions.ErrorHandler
import android.graphics.Rect
import android.os.Handler
import android.util.SparseIntArray
import android.view.View
import android.view.WindowInsetsAnimation
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import bounds.BoundsMatcher
import bounds.BoundsSource
import callbacks.SolutionCallback
import editing.EditTextWatcher
import editing.EditableFactoryImpl
import flow.DialogHelper
import flow.FragmentRunnable
import flow.catchErrors
import geometry.InsetValues
import gestures.GestureHolder
import insets.InsetsDispatcher
import insets.InsetsListener
import insets.InsetsSnapshot
import loading.FailureRunnable
import loading.LoadResult
import scheduling.DeferredDispatch
import scheduling.TaskLoop
import solver.Variable
import tasks.DispatchRunnable
import transform.TransformingCollector
import transform.Transformer
import java.util.ArrayList
import java.util.regex.Matcher
import kotlin.text.MatchResult
    /**
     * kind decides which members this object serves; each constructor sets it, and calls meant for
     * another kind fail on the casts.
     */
    constructor(kind: Int, payload: Any?) {
        this.kind = kind
        this.payload = payload
    }


    /** Parallel lists of int values and float offsets. */
    constructor(values: ArrayList<*>, offsets: ArrayList<*>) {
        // Values and offsets must have the same length and element types Int and Float; a shorter
        // offsets list or another type throws.
        kind = 2
        val size = values.size
        val valueArray = IntArray(size); val offsetArray = FloatArray(size)
        for (i in 0 until size) {
            valueArray[i] = values[i] as Int
            offsetArray[i] = offsets[i] as Float
        }
        // Values go in host and offsets in payload, index for index.
        host = valueArray; payload = offsetArray
    }

    /** Two values placed at offsets 0 and 1. */
    constructor(first: Int, second: Int) {
        kind = 2
        host = intArrayOf(first, second)
        payload = floatArrayOf(0f, 1f)
    }

    /** Three values placed at offsets 0, 0.5 and 1. */
    constructor(first: Int, middle: Int, last: Int) {
        kind = 2
        host = intArrayOf(first, middle, last)
        payload = floatArrayOf(0f, 0.5f, 1f)
    }

    /** Kind 3 starts with two sparse arrays. */
    constructor(kind: Int) {
        this.kind = kind
        // Other kinds set nothing more here.
        when (kind) {
            3 -> { host = SparseIntArray(); payload = SparseIntArray() }
            else -> {}
        }
    }

    /** Bounds checking against the children of [source]. */
    constructor(source: BoundsSource) {
        kind = 4
        host = source
        // The flags start at zero; each check below sets the flags it needs before matching.
        payload = BoundsMatcher().also { it.flags = 0 }
    }

    /** Forwards to [callback], passing through [loop] when called from another thread. */
    constructor(loop: TaskLoop, callback: SolutionCallback) {
        kind = 6
        // The callback goes in host and the loop in payload, which is how dispatchOrRunOnMain
        // reads them.
        payload = loop; host = callback
    }

    /** Lower and upper bounds of an insets animation. */
    constructor(bounds: WindowInsetsAnimation.Bounds) {
        kind = 8
        // toString for kind 8 prints host as lower and payload as upper, so this order must stay.
        host = InsetValues.from(bounds.lowerBound)
        payload = InsetValues.from(bounds.upperBound)
    }

    /** Insets listener for the pager's children. */
    constructor(pager: ViewPager) {
        kind = 10
        payload = pager
        // One Rect is reused by every onApplyWindowInsets call, so the calls must not overlap.
        host = Rect()
    }

    /** Match result over [matcher]. */
    constructor(matcher: Matcher, input: CharSequence) {
        kind = 14
        host = matcher
        payload = kotlin.text.e_2(this)
    }

    /** Attaches a text watcher and the shared editable factory to the edit text. */
    constructor(editText: EditText) {
        kind = 17
        host = editText
        val watcher = EditTextWatcher(editText)
        // Each constructor call adds one more watcher, so constructing twice for the same edit
        // text adds two watchers.
        payload = watcher; editText.addTextChangedListener(watcher)
        // Create the shared factory once, under its lock.
        if (EditableFactoryImpl.instance == null) {
            synchronized(EditableFactoryImpl.lock) {
                if (EditableFactoryImpl.instance == null) {
                    val factory = EditableFactoryImpl()
                    try {
                        // The lookup does not initialise the class, and a failure is swallowed, so
                        // the factory is still created and published when the class is absent.
                        EditableFactoryImpl.watcherClass = Class.forName("android.text.DynamicLayout\$ChangeWatcher", false,
                            EditableFactoryImpl::class.java.classLoader)
                    } catch (ignored: Throwable) {
                    }
                    // Publishing happens last, inside the lock, so other threads only see a
                    // non-null instance after the watcher class has been looked up.
                    EditableFactoryImpl.instance = factory
                }
            }
        }
        // Every edit text set up this way shares the same factory instance.
        editText.setEditableFactory(EditableFactoryImpl.instance)
    }

    /**
     * Walks the children from [fromIndex] towards [toIndex]; returns the first child
     * matching [predicate], else the last one matching [indexBy].
     */
    fun searchChildViews(fromIndex: Int, toIndex: Int, predicate: Int, indexBy: Int): View? {
        val source = host as BoundsSource
        // Parent bounds are read once before the walk, while child bounds are read again for each
        // child.
        val parentStart = source.parentStart()
        val parentEnd = source.parentEnd()
        // toIndex is exclusive: walking from 0 to 3 visits 0, 1, 2; from 3 to 0 visits 3, 2, 1.
        // Equal indices visit nothing and return null.
        val step = if (toIndex > fromIndex) 1 else -1
        var found: View? = null
        var idx = fromIndex
        while (idx != toIndex) { val v = source.childAt(idx)
            val childStart = source.childStart(v)
            val childEnd = source.childEnd(v)
            val m = payload as BoundsMatcher
            // The matcher is shared through payload, so all four bounds are refreshed for each
            // child before any flags are tested.
            m.parentStart = parentStart; m.parentEnd = parentEnd; m.childStart = childStart; m.childEnd = childEnd
            if (predicate != 0) { m.flags = predicate
                // A predicate match ends the walk at once, even if an earlier child matched
                // indexBy.
                if (m.matches()) { return v } }
            if (indexBy != 0) { m.flags = indexBy
                // Later indexBy matches overwrite earlier ones, so the last match in walk order
                // wins.
                if (m.matches()) { found = v } }
            idx += step }
        // Null when no child matched either test, or when the walk visited nothing.
        return found }

    /** Clears the sparse array held in [host]. */
    fun clearSparseArray() { (host as SparseIntArray).clear() }

    /** Checks the view's bounds against the parent's with a fixed set of flags. */
    fun isViewHit(v: View): Boolean {
        val source = host as BoundsSource
        val parentStart = source.parentStart()
        val parentEnd = source.parentEnd()
        val childStart = source.childStart(v)
        val childEnd = source.childEnd(v)
        val m = payload as BoundsMatcher
        m.parentStart = parentStart; m.parentEnd = parentEnd; m.childStart = childStart; m.childEnd = childEnd
        // Overwrites any flags that an earlier search left in the shared matcher.
        m.flags = 24579
        return m.matches()
    }

    /** Calls through directly on the loop's own thread or while it is not running; otherwise queues the call. */
    override fun dispatchOrRunOnMain(value: Long) {
        val loop = payload as TaskLoop
        // Calling through here keeps the order of calls on the loop's thread; calls from other
        // threads are queued and passed through later.
        if (loop.ownerThread == Thread.currentThread() || !loop.running) { (host as SolutionCallback).dispatchOrRunOnMain(value) }
        else { loop.queue.enqueue(DeferredDispatch(this, value)) } }


    /** Posts the result's value to the callback, or its status when that is not zero. */
    fun postMessage(result: LoadResult) {
        val status = result.status
        // payload must be a Handler and host a GestureHolder, and both posts run on the handler's
        // thread.
        val handler = payload as Handler
        // Status zero means success; any other value goes to the failure runnable, not the value.
        if (status == 0) {
            handler.post(DispatchRunnable(3, host as GestureHolder, result.value))
        } else {
            handler.post(FailureRunnable(host as GestureHolder, status))
        }
    }

    /** Stores the four values in the card and applies them added to its inner padding rect. */
    fun setCardPadding(left: Int, top: Int, right: Int, bottom: Int){
        val view = payload as androidx.cardview.widget.CardView
        // The raw values are kept before the inner padding is added, so they can be applied again
        // later.
        view.n.set(left, top, right, bottom)
        val padding = view.i
        // Each side is summed separately: 8 passed with 4 in padding.left gives 12 on the left.
        androidx.cardview.widget.CardView.a(view, left + padding.left, top + padding.top, right + padding.right, bottom + padding.bottom)
    }

    /** Applies the insets and reduces them to what every child of the pager leaves unconsumed. */
    override fun onApplyWindowInsets(view: View, insets: InsetsSnapshot): InsetsSnapshot {
        val applied = InsetsDispatcher.applyDefault(view, insets)     // default dispatch
        // Consumed insets are returned as they are, without dispatching to the children.
        if (applied.impl.isConsumed()) return applied
        // The rect starts from the parent's applied insets, so the minimums below can only shrink
        // each side.
        val ins = applied.left()
        val outRect = host as Rect
        outRect.left = ins
        outRect.top = applied.top()
        outRect.right = applied.right()
        outRect.bottom = applied.bottom()
        val pager = payload as ViewPager
        for (i in 0 until pager.childCount) {
            // Each child gets the same insets from the parent, not what an earlier child left.
            val result = InsetsDispatcher.dispatchToChild(pager.getChildAt(i), applied)
            // Taking the minimum keeps for each side only what every child left unconsumed; with
            // no children the parent's insets stay unchanged.
            outRect.left = java.lang.Math.min(result.left(), outRect.left)
            outRect.top = java.lang.Math.min(result.top(), outRect.top)
            outRect.right = java.lang.Math.min(result.right(), outRect.right)
            outRect.bottom = java.lang.Math.min(result.bottom(), outRect.bottom)
        }
        // Every side is replaced: with 24 applied on the left and children leaving 0 and 24, left
        // becomes min(0, 24) = 0.
        return applied.replaceInsets(outRect.left, outRect.top, outRect.right, outRect.bottom)
    }

    /**
     * Kind 5 collects [host] through a transforming collector; other kinds collect it
     * and pass a caught error to the handler in [payload].
     */
    override suspend fun collectSuspend(collector: DialogHelper) {
        // Otherwise a null from catchErrors returns at once, so the handler in payload only ever
        // gets a non-null result.
        when (kind) {
            // The trailing 0 is passed through to the transforming collector as given.
            5 -> (host as FragmentRunnable).collectSuspend(TransformingCollector(collector, payload as Transformer, 0))
            else -> { (catchErrors(host as FragmentRunnable, collector) ?: return).let { (payload as ErrorHandler).handle(collector, it) } } }
    }

    override fun toString(): String = when (kind) {
        8 -> "Bounds{lower=${host} upper=${payload}}"
        // Needs at least nine weights in host; a shorter one throws when it is indexed.
        18 -> { var text = "[ "
            // Only the first nine weights are printed; a null host prints just the brackets and
            // "null".
            if (host as Variable? != null) { for (index in 0 until 9) { text = text + (host as Variable).weights[index] + " " } }
            text + "] " + (host as Variable?) }
        else -> super.toString() }

    /**
     * end() is exclusive, so the range covers exactly the matched characters, and an empty match
     * gives an empty range.
     */
    override val range: IntRange
        get() = (host as Matcher).let { it.start() until it.end() }

    /**
     * Read from the shared matcher's current state, so advancing that matcher elsewhere changes
     * this value.
     */
    override val value: String
        get() = (host as Matcher).group()

    override val groups: MatchGroupCollection
        get() = payload as MatchGroupCollection

    /**
     * Group 0 is the whole match, hence the +1; a group that took no part in the match gives ""
     * rather than null.
     */
    override val groupValues: List<String>
        get() = List((host as Matcher).groupCount() + 1) { (host as Matcher).group(it) ?: "" }

    /** The input is not kept, so no further match is searched. */
    override fun next(): MatchResult? = null

    companion object {
        /** Index of the group that the item at [position] falls in when items fill groups of [groupSize]. */
        @JvmStatic fun groupIndex(position: Int, groupSize: Int): Int {
            // For groupSize 3 and position 4, the loop ends with full 1 and partial 1, so the
            // answer is 1. The cost grows linearly with position.
            var partial = 0; var full = 0
            for (index in 0 until position) { partial += 1
                // The else branch is only reached when groupSize is below 1, where each item then
                // starts a full group.
                if (partial == groupSize) { full += 1; partial = 0 } else if (partial > groupSize) { full += 1; partial = 1 } }
            // The item itself starts a new group when it does not fit into the current one.
            return if (partial + 1 > groupSize) full + 1 else full
        }
    }
