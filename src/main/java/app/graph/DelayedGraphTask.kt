package app.graph

import com.dralaro.graphingcalculator.fragments.HomeFragment
import java.util.TimerTask

/** Runs on a Timer thread: kind 0 resizes the graph page, any other kind pushes the current graph to it. */
class DelayedGraphTask(private val fragment: HomeFragment, private val kind: Int) : TimerTask() {

    // HomeFragmentAction 9 and 10 repost the resize and the update onto the UI thread.
    override fun run() = HomeFragmentAction(fragment, if (kind == 0) 9 else 10).run()
}
