/*
 * Hosts a notebook fragment for the graphing calculator and serves as its exit point. When a graph
 * is chosen, its id, web flag and name go back to the caller as an OK result, and the screen
 * closes. Language handling comes from the base activity, and activity results are passed down to
 * every attached fragment.
 */
package com.dralaro.symbolablibrary.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dralaro.graphingcalculator.model.UpdateGraphForExample
import com.dralaro.symbolablibrary.networking.INetworkClient
import com.dralaro.symbolablibrary.ui.fragments.AdvancedNotebookFragment
import com.dralaro.symbolablibrary.ui.fragments.HostMode
import com.dralaro.symbolablibrary.utils.LanguageSensitiveFragmentActivity

class NotebookActivity : LanguageSensitiveFragmentActivity(), GraphSelectionListener, UpdateGraphForExample {

    lateinit var notebookFragment: AdvancedNotebookFragment

    /**
     * Writes the extras onto the intent that started this activity and hands that same intent
     * back, so the caller reads GRAPH_REMOTE_ID, GRAPH_FORCE_WEB and GRAPH_NAME from the result.
     */
    override fun returnGraph(remoteId: String, forceWeb: Boolean, graphName: String) {
        intent.putExtra("GRAPH_REMOTE_ID", remoteId)
        intent.putExtra("GRAPH_FORCE_WEB", forceWeb)
        intent.putExtra("GRAPH_NAME", graphName)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var log = "onActivityResult($requestCode,$resultCode,$data"

        // Every fragment in the manager receives every result whatever its request code, so each
        // fragment must ignore codes it did not start.
        for (fragment in supportFragmentManager.fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(com.dralaro.symbolablibrary.R.layout.activity_notebook)

        // After recreation the fragment manager has already re-attached the fragment, so only the
        // reference is taken here; adding again would stack a second notebook.
        val restored = supportFragmentManager
            .findFragmentById(com.dralaro.symbolablibrary.R.id.notebook_fragment_container) as? AdvancedNotebookFragment
        if (restored != null) {
            notebookFragment = restored
            return
        }

        notebookFragment = AdvancedNotebookFragment.newInstance(
            HostMode.GraphingCalculator,
            listOf(INetworkClient.NoteSavedFrom.GraphingCalculator),
            null
        )

        // Adds the fragment only when no restored one is already in the container.
        supportFragmentManager
            .beginTransaction()
            .add(com.dralaro.symbolablibrary.R.id.notebook_fragment_container, notebookFragment)
            .commit()
    }

    /** The notebook fragment opens a picked graph through this, as on the main screen: it is returned. */
    override fun updateFunctions(latex: String) = returnGraph(latex, false, "")

    /** Examples are not listed on this screen. */
    override fun updateTopic(latex: String) {}

    companion object
}
