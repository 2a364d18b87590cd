package app.graph

import com.dralaro.graphingcalculator.fragments.HomeFragment

/**
 * Kind 0 asks before discarding changes and then runs the topic dialog action; other kinds load
 * the topic straight away.
 */
class InputActionLambda(
    private val fragment: HomeFragment,
    private val topic: String,
    private val kind: Int
) : Function0<Any?> {

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                fragment.confirmUnsavedChanges(InputDialogAction(fragment, topic))
                return Unit
            }
            else -> {
                fragment.clearGraph()
                fragment.loadFunctions(topic)
                return Unit
            }
        }
    }
}
