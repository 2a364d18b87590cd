package app.graph

import android.content.Intent
import com.dralaro.graphingcalculator.fragments.HomeFragment

/** Opens the camera once the unsaved graph is saved or the user chose not to save it. */
class CameraLaunchCallback(private val fragment: HomeFragment, private val intent: Intent) : GraphActions {

    /**
     * A successful save ends the same way as choosing not to save: the camera opens.
     */
    override fun onLoaded() = reload()

    override fun onFailed() {}

    override fun reload() = fragment.cameraLauncher.launch(intent)

    override fun reset() {}
}
