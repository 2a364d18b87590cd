package app.graph

import com.dralaro.graphingcalculator.fragments.HomeFragment

/**
 * Kind 0 saves the changes and then loads the topic (InputDialogAction); other kinds load the
 * topic straight away.
 */
class InputActionLambda(
    private val fragment: HomeFragment,
    private val topic: String,
    private val kind: Int
) : Function0<Any?> {

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                fragment.applyGraphActions(InputDialogAction(fragment, topic))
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
