/*
 * Draws a green vertical line that sweeps across the view and back, forever, each leg taking one
 * second. A ValueAnimator started in the constructor feeds its fraction through a weakly held
 * listener into setupPath, which rebuilds the path, and invalidate then triggers onDraw. Detaching
 * cancels the animator and remembers whether it was running, so attaching again restarts it only
 * in that case; setPlaying lets callers pause or start it meanwhile.
 */
package com.dralaro.graphingcalculator.model

import androidx.core.content.ContextCompat
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.dralaro.graphingcalculator.R
import java.lang.ref.WeakReference

class AnimatedPath : View {

    private val path = Path()
    private val paint = Paint()
    /**
     * Nullable only in its type: the constructor always assigns it, so the safe calls below never
     * see null.
     */
    private var animator: ValueAnimator? = null
    /**
     * Set on detach when the animator was running, and consumed by the next attach.
     */
    private var resumeOnAttach = false

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        setBackgroundColor(Color.TRANSPARENT)

        paint.apply {
            // Three density-independent pixels, e.g. a density of 2.0 gives a 6 px stroke.
            this.strokeWidth = resources.displayMetrics.density * 3f
            this.color = ContextCompat.getColor(context, R.color.green)
            this.style = Paint.Style.STROKE
            this.isAntiAlias = true
            this.isDither = true
        }

        // Only animatedFraction (0 to 1) is read, so the single value passed here does not matter;
        // REVERSE with INFINITE repeats makes the line go 0 to 1, then 1 to 0, and so on.
        animator = ValueAnimator.ofFloat(0f).apply {
            this.addUpdateListener(AnimatorListener(this@AnimatedPath))
            this.interpolator = AccelerateDecelerateInterpolator()
            this.repeatCount = ValueAnimator.INFINITE
            this.repeatMode = ValueAnimator.REVERSE
            this.duration = 1000L * 1
            this.start()
        }
    }

    private fun setupPath(fraction: Float) {
        path.reset()

        // Before layout the size is zero, so the path stays empty and nothing is drawn.
        if (width == 0 || height == 0) return

        // With a width of 400 and a fraction of 0.25, the line sits at x = 100.
        val x = fraction * width

        // Running 10 px past the top and bottom edges keeps the stroke's ends outside the visible
        // area.
        path.moveTo(x, -10f)
        path.lineTo(x, height + 10f)
    }

    fun setPlaying(isPlaying: Boolean) {
        if (isPlaying) animator?.start() else animator?.pause()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (resumeOnAttach) {
            resumeOnAttach = false
            animator?.start()
        }
    }

    override fun onDetachedFromWindow() {
        // Paused or never-started animators yield false, so they stay stopped after reattaching.
        resumeOnAttach = animator?.let { it.isStarted && !it.isPaused } == true
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawPath(path, paint)
    }

    // Holds the view weakly so the running animator does not keep it alive
    class AnimatorListener(animatedPath: AnimatedPath) :
        ValueAnimator.AnimatorUpdateListener {
        private val ref: WeakReference<AnimatedPath> = WeakReference(animatedPath)

        /**
         * Only the fraction is used, so the eased position comes from the
         * AccelerateDecelerateInterpolator set in the constructor.
         */
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val fraction = animation.animatedFraction
            // Null once the view has been collected, in which case the update is dropped.
            val ref = ref.get()
            ref?.apply {
                setupPath(fraction)
                invalidate()
            }
        }
    }
}
