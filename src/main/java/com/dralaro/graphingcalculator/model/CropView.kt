/*
 * A crop frame layout that animates child visibility changes with a LayoutTransition and exposes
 * the hiding of its animated path as a bolts Task. startTransitionTask posts the visibility change
 * to the handler, and the TransitionListener completes the current source and stops the path when
 * a disappearing transition ends. Touches are intercepted except during moves and on corner
 * children.
 */
package com.dralaro.graphingcalculator.model

import android.animation.LayoutTransition
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.dralaro.graphingcalculator.R
import bolts.Task
import bolts.TaskCompletionSource
import java.lang.ref.WeakReference

class CropView(
    context: Context,
    attrs: AttributeSet
) : RelativeLayout(context, attrs) {
    /**
     * Set in onAttachedToWindow; reading it earlier, including from a posted visibility change,
     * throws.
     */
    private lateinit var animatedPath: AnimatedPath
    private var completionSource = TaskCompletionSource<Void>()
    private val transitionListener = TransitionListener(this)

    init {
        val transition = LayoutTransition()
        transition.addTransitionListener(
            transitionListener
        )
        layoutTransition = transition
    }

    // The returned task completes when the disappearing layout transition ends
    fun startTransitionTask(isPathShowing: Boolean): Task<*> {
        // A fresh source for each call; an earlier source still pending completes together with
        // the later one.
        val source = TaskCompletionSource<Void>()
        val previous = completionSource
        completionSource = source
        source.task.continueWith { previous.trySetResult(null) }

        val handler = handler
        var actionStarted = false
        // Without a handler, as when not attached, nothing is posted and an already completed task
        // is returned.
        if (handler != null) {
            handler.post {
                val wasGone = animatedPath.visibility == GONE
                setPathVisible(this, isPathShowing)
                // Hiding a path that is already gone starts no disappearing transition, so the
                // task is completed here instead.
                if (!isPathShowing && wasGone) {
                    source.trySetResult(null)
                }
            }
            actionStarted = true
        }

        // Showing the path never waits for a transition.
        if (isPathShowing || !actionStarted) {
            return Task.forResult(null)
        }
        return completionSource.task
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animatedPath = findViewById(R.id.animated_path)
        // Each attachment starts with the path hidden.
        startTransitionTask(false)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Moves are never intercepted, so a drag that began on a corner stays with that corner.
        if (ev.actionMasked == MotionEvent.ACTION_MOVE) {
            return false
        }

        for (i in 0 until childCount) {
            val v = getChildAt(i)
            if (v is CornerView) {
                val corner = v
                val hitRect = Rect()
                corner.getHitRect(hitRect)
                // Event coordinates are relative to this view, the same space as a child's hit
                // rect.
                val point = Point(ev.x.toInt(), ev.y.toInt())
                if (hitRect.contains(point.x, point.y)) {
                    return false
                }
            }
        }
        // Touches outside every corner are taken by this view's own onTouchEvent.
        return true
    }

    class TransitionListener(
        cropView: CropView
    ) : LayoutTransition.TransitionListener {
        /**
         * Holds the view weakly, so this listener does not keep it reachable.
         */
        private val ref: WeakReference<CropView?> = WeakReference<CropView?>(cropView)

        override fun startTransition(
            transition: LayoutTransition,
            container: ViewGroup,
            view: View,
            transitionType: Int
        ) {
        }

        override fun endTransition(
            transition: LayoutTransition,
            container: ViewGroup?,
            view: View?,
            transitionType: Int
        ) {
            // Any child disappearing ends the wait, and trySetResult ignores a source that has
            // already completed.
            if (transitionType == LayoutTransition.DISAPPEARING) {
                val cropView = ref.get()
                if (cropView != null) {
                    getCompletionSource(cropView)?.trySetResult(null)
                }

                val cropView2 = ref.get()
                if (cropView2 != null) {
                    getAnimatedPath(cropView2).setPlaying(false)
                }
            }
        }
    }

    companion object {
        fun setPathVisible(cropView: CropView, visible: Boolean) {
            // Playback is only started here; it is stopped when a disappearing transition ends.
            cropView.animatedPath.visibility = if (visible) VISIBLE else GONE
            if (visible) {
                cropView.animatedPath.setPlaying(visible)
            }
        }

        private fun getAnimatedPath(cropView: CropView): AnimatedPath {
            return cropView.animatedPath
        }

        private fun getCompletionSource(cropView: CropView): TaskCompletionSource<Void> {
            return cropView.completionSource
        }
    }
}
