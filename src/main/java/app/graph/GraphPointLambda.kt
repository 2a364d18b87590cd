/*
 * Provides one Function1 per kind. Kind 0 accepts a bolts Task and returns Unit, kinds 1 and 2
 * test a list for at least one element, kind 3 merges a batch of ZoomEvents, and any other kind
 * merges a batch of PanEvents. The HomeFragment constructor selects kind 4, the pan merge.
 */
package app.graph

import android.graphics.PointF
import bolts.Task
import com.dralaro.graphingcalculator.fragments.HomeFragment

class GraphPointLambda(private val kind: Int) : Function1<Any?, Any?> {

    constructor(fragment: HomeFragment) : this(4)

    companion object {
        val IGNORE_INPUT = GraphPointLambda(0)
        val HAS_ITEMS = GraphPointLambda(1)
        val HAS_ITEMS_ALT = GraphPointLambda(2)
    }

    override fun invoke(arg: Any?): Any? {
        when (kind) {
            0 -> {
                arg as Task<*>
                return Unit
            }
            1 -> {
                val list = arg as List<*>?
                return list != null && list.isNotEmpty()
            }
            2 -> {
                val list = arg as List<*>?
                return list != null && list.isNotEmpty()
            }
            3 -> {
                val list = arg as List<ZoomEvent>
                var foundEnded = false
                // Scales multiply and the last non-ended focus wins, while ended events only set
                // the flag. For example, scales 2.0 and 1.5 then an ended event give scale 3.0
                // with ended true. An empty list gives scale 1.0 at focus (0,0).
                var finalEvent = ZoomEvent()
                finalEvent.scale = 1.0f
                finalEvent.focus = PointF()
                for (event in list) {
                    if (event.ended) {
                        foundEnded = true
                    } else {
                        finalEvent.focus = event.focus
                        finalEvent.scale *= event.scale
                    }
                }
                finalEvent.ended = foundEnded
                return finalEvent
            }
            else -> {
                val list = arg as List<PanEvent>
                var foundEnded = false
                var finalEvent = PanEvent()
                // Deltas of non-ended events are summed onto a new PanEvent's delta, e.g. (3,1)
                // and (-1,4) add (2,5); ended events only set the flag.
                for (event in list) {
                    if (event.ended) {
                        foundEnded = true
                    } else {
                        finalEvent.delta.x += event.delta.x
                        finalEvent.delta.y += event.delta.y
                    }
                }
                finalEvent.ended = foundEnded
                return finalEvent
            }
        }
    }
}
