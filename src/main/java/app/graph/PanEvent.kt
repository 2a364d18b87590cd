package app.graph

import android.graphics.PointF

/** One pan step of delta pixels, or the pan's end. */
class PanEvent(val delta: PointF = PointF(), var ended: Boolean = false)
