package app.graph

import android.graphics.PointF

/** One pinch step: the scale change around focus, or the pinch's end. */
class ZoomEvent(var scale: Float = 1f, var focus: PointF = PointF(), var ended: Boolean = false)
