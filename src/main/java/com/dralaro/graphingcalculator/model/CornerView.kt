/*
 * Frame that shows a corner graphic for one of four corners, chosen by the XML attribute corner.
 * Both constructors call applyAttributes, which reads the attribute, inflates view_corner into
 * this frame, picks the drawable and rotates the whole view to face that corner. The xMultiplier
 * and yMultiplier getters then expose the per-axis sign of the chosen corner. There is no
 * constructor that takes only a Context, so the view is built with an AttributeSet, as XML
 * inflation does.
 */
package com.dralaro.graphingcalculator.model

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.dralaro.graphingcalculator.R

class CornerView : FrameLayout {

    /**
     * Set in applyAttributes, which every constructor calls, so the getters below can read it.
     */
    private lateinit var corner: Corner

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
            context, attrs, defStyle) {
        applyAttributes(context, attrs)
    }

    fun applyAttributes(context: Context, attrs: AttributeSet?) {
        val typedArray = context.theme
                .obtainStyledAttributes(
                        attrs,
                        R.styleable.CornerView,
                        0, 0)

        corner = try {
            // When the attribute is missing, the default -10 reaches fromInt and throws, so a
            // corner value is required.
            Corner.fromInt(typedArray.getInt(R.styleable.CornerView_corner, -10))
        } finally {
            typedArray.recycle()
        }

        inflate(context, R.layout.view_corner, this)

        val imageView = findViewById<ImageView>(R.id.imageView)
        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        // Only BOTTOM_RIGHT has hasHandle set, so it alone gets the clicker drawable.
        imageView.setImageResource(if (corner.hasHandle) R.drawable.ic_corner_clicker else R.drawable.ic_corner)
        imageView.adjustViewBounds = false

        // Rotating the whole view lets one drawable serve all four corners.
        rotation = corner.rotation
    }

    /**
     * -1 for left corners and +1 for right corners.
     */
    val xMultiplier: Int
        get() = corner.xMultiplier

    /**
     * -1 for top corners and +1 for bottom corners.
     */
    val yMultiplier: Int
        get() = corner.yMultiplier

    enum class Corner constructor(
            val xMultiplier: Int,

            val yMultiplier: Int,

            val rotation: Float,

            val hasHandle: Boolean
    ) {

        /**
         * Rotations are measured from BOTTOM_RIGHT at 0 degrees; for example TOP_LEFT turns it
         * half a circle.
         */
        TOP_LEFT(-1, -1, 180f, false),

        TOP_RIGHT(1, -1, -90f, false),

        BOTTOM_LEFT(-1, 1, 90f, false),

        BOTTOM_RIGHT(1, 1, 0f, true);

        companion object {
            /**
             * Values 0 to 3 map in declaration order; any other value, including the -10 default,
             * throws RuntimeException.
             */
            fun fromInt(int: Int): Corner {
                return when (int) {
                    0 -> TOP_LEFT
                    1 -> TOP_RIGHT
                    2 -> BOTTOM_LEFT
                    3 -> BOTTOM_RIGHT
                    else -> throw RuntimeException("Invalid corner " + int)
                }
            }
        }
    }
}
