/*
 * Shows the blue_circle drawable as a bitmap inside a transparent, padded frame. A looping
 * animator is started at construction, restarted when the view is attached and cancelled when it
 * is detached. On each frame it calls PointOfInterestUpdateListener with this view, so any visible
 * motion comes from that listener.
 */
package com.dralaro.symbolablibrary.ui.views

import animation.PointOfInterestUpdateListener
import drawables.DrawableResolver
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.dralaro.symbolablibrary.R as AppResources

/**
 * A View class for the point of interest circle
 */
class PointOfInterest @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {
    private val circleImage: ImageView
    private val anim: ValueAnimator

    init {
        val density = resources.displayMetrics.density

        circleImage = ImageView(context)
        // The alpha byte is 00, so the background is fully transparent.
        super.setBackgroundColor(0x00FFFF00)
        // MATRIX draws the bitmap through the image matrix instead of scaling it to fit the view.
        circleImage.scaleType = ImageView.ScaleType.MATRIX

        // 10dp of padding on each side leaves room around the circle inside the frame.
        val padding = (density * 10).toInt()
        super.setPadding(padding, padding, padding, padding)

        super.addView(circleImage)

        val sourceDrawable = DrawableResolver.getDrawable(context, AppResources.drawable.blue_circle)!!
        // A drawable that is not a bitmap is drawn once onto a new bitmap of its intrinsic size.
        val bitmap = if (sourceDrawable is BitmapDrawable) sourceDrawable.bitmap else {
            val circleBitmap = Bitmap.createBitmap(sourceDrawable.intrinsicWidth, sourceDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(circleBitmap)
            sourceDrawable.setBounds(0, 0, canvas.width, canvas.height)
            sourceDrawable.draw(canvas)
            circleBitmap
        }

        val circleDrawable = BitmapDrawable(resources, bitmap)
        circleImage.setImageDrawable(circleDrawable)

        // Single-value animator whose only role is driving update callbacks, every 1.5 s from
        // construction on, stopped while the view is detached from its window.
        anim = ValueAnimator.ofFloat(0f)

        anim.addUpdateListener(PointOfInterestUpdateListener(this))
        anim.interpolator = LinearInterpolator()
        anim.repeatCount = ValueAnimator.INFINITE
        anim.repeatMode = ValueAnimator.RESTART
        anim.duration = 1500 // in milliseconds
        anim.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // After construction the animator is already running, so it is not restarted. After a
        // detach has cancelled it, isStarted is false and attaching starts it again.
        if (!anim.isStarted) anim.start()
    }

    override fun onDetachedFromWindow() {
        // Cancelling stops update callbacks to this view once it leaves the window.
        anim.cancel()
        super.onDetachedFromWindow()
    }
}
