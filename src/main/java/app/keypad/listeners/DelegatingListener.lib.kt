// Library branches of the merged dispatcher DelegatingListener.kt, moved here unchanged: nothing in the app
// passes their flags and they can't compile against the served libraries. Kept out of the build.
import hover.MenuHoverCallback

import commands.MenuChangeListener

import android.os.SystemClock
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.MenuItemHoverListener
import androidx.drawerlayout.widget.DrawerLayout

import continuations.TaskCompletionSource2

import callbacks.ResultCallback

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import dataflow.DataHolder

import popup.SubMenuPresenter
import popup.MenuItemEntry
import popup.MenuItemWrapper

import storage.DataDelegate
import storage.DrawerCheckListener
import storage.DataProducer
import storage.ProducerRequest

import transforms.FunctionalDataProducer

import textview.TextViewAdapter

import edittext.EditTextAdapter

import checks.Preconditions
    , MenuItemHoverListener
    , OnCompleteListener<Any?>
    , DrawerCheckListener
    , DataProducer
    , MenuChangeListener
    /**
     * Removes every pending callback and message on the presenter's handler whose token is
     * itemView. This drops the delayed hover action that h posts for that menu, since h uses the
     * menu builder as the token.
     */
    override fun e(itemView: MenuBuilder?, item: MenuItem?)
    {
        (target as SubMenuPresenter).handler.removeCallbacksAndMessages(itemView)
    }

    /**
     * Wraps source in a FunctionalDataProducer (second argument null) and passes it, with
     * callback, to the target producer's own update.
     */
    override fun update(source: Function2<*, *, *>, callback: ResultCallback): Any?
            = (target as DataProducer).update(FunctionalDataProducer(source, null), callback)

    override fun getData(): DataHolder = (target as DataProducer).data


    /**
     * The target itself is the handler here. It is cast unchecked to a one-argument function and
     * called with the request.
     */
    override fun handle(request: ProducerRequest): Any? = (target as Function1<ProducerRequest, Any?>).invoke(request)

    /**
     * Clears every pending handler callback first (a null token matches all of them). It then
     * finds the entry whose builder is this very menuBuilder, by identity, and schedules a hover
     * action for the entry after it.
     */
    override fun h(menuBuilder: MenuBuilder?, item: MenuItemWrapper?) : Unit =

          with(target as SubMenuPresenter) {

            handler.removeCallbacksAndMessages(null)

            val slices = items
            val itemCount = slices.size
            var slice = 0

            // A linear search that leaves slice at the matching index, or at -1 when no entry
            // matches. For example, with 3 items and no match, slice reaches 3, becomes -1, and
            // nothing is posted.
            while (true) {
                if (slice >= itemCount) {
                    slice = -1
                    break
                }

                if (menuBuilder === (slices[slice] as MenuItemEntry).builder) {
                    break
                }

                slice++
            }

            if (slice != -1) {

                // The increment moves to the following entry. If the match was the last one (index
                // 2 of 3), slice becomes 3, which is not below 3, so nextSelector is null.
                val nextSelector =

                    if (++slice < items.size)
                        items[slice] as MenuItemEntry
                    else
                        null

                // the next menu's hover action runs after a 200 ms delay
                this.handler.postAtTime(MenuHoverCallback(this@DelegatingListener, nextSelector, item, menuBuilder, 2), menuBuilder, SystemClock.uptimeMillis() + 200L)
            }

        }

    /**
     * Hands a finished Task to a continuation. An exception resumes with failure; otherwise
     * task.o() decides between cancel(null) and resuming with the task's result.
     */
    override fun onComplete(task: Task<Any?>)
    {
        val ex = task.exception
        val continuation = target as TaskCompletionSource2

        if (ex == null)
        {
            if (task.o())
            {
                continuation.cancel(null)
            }
            else
            {
                continuation.resumeWith(Result.success(task.result))
            }
        }
        else
        {
            continuation.resumeWith(Result.failure<Any?>(ex))
        }
    }

    /**
     * Returns true only when both checks pass, and only then calls b(view, true). Otherwise
     * nothing is called and the result is false.
     */
    override fun perform(view: View?): Boolean =

        with(target as DrawerLayout) {
            if (DrawerLayout.m(view) && h(view) != 2) {
                b(view, true)
                true
            } else {
                false
            }
        }

    /**
     * Each secondary constructor picks the mode number for its target: 5 for a function, 6 for a
     * delegate, 11 for a TextView and 10 for an EditText. The views are given to
     * Preconditions.checkNotNull before being wrapped in their adapters.
     */
    constructor(produceNewData: Function1<*, *>) : this(5, produceNewData)

    constructor(delegate: DataDelegate) : this(6, delegate)

    constructor(textView: TextView?) : this(11, TextViewAdapter(textView.also { Preconditions.checkNotNull(it, "textView cannot be null") }))

    constructor(editText: EditText?) : this(10, EditTextAdapter(editText.also { Preconditions.checkNotNull(it, "editText cannot be null") }))
