package com.dralaro.symbolablibrary.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.install.BlurRunnable
import app.crop.CropUtils.Companion.onSuccessOn
import bolts.Task
import bolts.TaskCompletionSource

/**
 * A dynamic background blurring View, that can be attached to another View. Blurs the attached
 * View's appearance and shows it as its own image.
 */
class DralaroBlurringView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    init {
        // An empty click listener takes the touches so they do not reach views beneath.
        setOnClickListener { }
    }

    /**
     * The view whose appearance is blurred.
     */
    var targetView: View? = null
        set(target) {
            field = target
            updateBlur()
            target?.let {
                // A new listener is added on every assignment and none is removed, so reassigning
                // targets stacks listeners.
                target.addOnLayoutChangeListener { p0, p1, p2, p3, p4, p5, p6, p7, p8 -> updateBlur() }
            }
        }


    private val bitmap: Bitmap?
        private get() {
            targetView?.let {
                val view = targetView ?: return null
                // A view that has not been laid out has no size, and a bitmap cannot be created at
                // zero width or height.
                if (view.width == 0 || view.height == 0) {
                    return null
                }
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                val backgroundDrawable = view.background
                if (backgroundDrawable != null) {
                    backgroundDrawable.draw(canvas)
                } else {
                    // With no background, white fills behind the view so transparent areas do not
                    // blur to black.
                    canvas.drawColor(Color.WHITE)
                }
                view.draw(canvas)
                return bitmap
            }
            return null
        }

    fun updateBlur() {
        // Skips work while its parent is hidden; the blurred image is only shown once a blur finishes.
        val parentView = parent as? View
        if (parentView != null && !parentView.isShown) return
        val target = bitmap
        if (target != null) {
            val task = TaskCompletionSource<Bitmap?>()

            // First background thread to avoid blocking UI while blurring
            Task.BACKGROUND_EXECUTOR.execute(BlurRunnable(target, task))

            // Each call starts its own blur, so results of overlapping calls may arrive in any
            // order.
            val blurTask = task.task
                .onSuccess { it.result }

            // Go back to UI thread and do UI updates
            blurTask.onSuccessOn(Task.UI_THREAD_EXECUTOR) { blurredBitmap: Bitmap? ->
                if (blurredBitmap != null) {
                    setImageBitmap(blurredBitmap)
                    visibility = VISIBLE
                }
            }
        }
    }


}
