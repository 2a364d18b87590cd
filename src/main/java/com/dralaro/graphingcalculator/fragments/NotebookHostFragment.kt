/*
 * Embeds a notebook child fragment in the graphing calculator's host view and passes the host's
 * lifecycle calls on to it. The child is reused when the child fragment manager has restored one
 * into the container; otherwise a new one is made in graphing calculator mode, saving notes under
 * the graphing calculator source, and added. Until onCreateView has run, the reference is null and
 * forwarded calls do nothing.
 */
package com.dralaro.graphingcalculator.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Nullable
import com.dralaro.symbolablibrary.ui.fragments.MainAppFragment
import com.dralaro.graphingcalculator.R
import com.dralaro.symbolablibrary.networking.INetworkClient.NoteSavedFrom
import com.dralaro.symbolablibrary.ui.fragments.AdvancedNotebookFragment
import com.dralaro.symbolablibrary.ui.fragments.HostMode

class NotebookHostFragment : MainAppFragment() {

    private var notebookFragment: AdvancedNotebookFragment? = null

    @Nullable
    override fun onCreateView(inflater: LayoutInflater, @Nullable container: ViewGroup?, @Nullable savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_notebook_container, container, false)
        // After the fragment is recreated, the manager puts the earlier child back into the
        // container. Adding another here would place a second notebook on top of it.
        val existing = childFragmentManager.findFragmentById(R.id.notebook_container) as? AdvancedNotebookFragment
        val notebook = existing ?: AdvancedNotebookFragment.newInstance(
             HostMode.GraphingCalculator,
             listOf(NoteSavedFrom.GraphingCalculator))

        if (existing == null) {
            val transaction = childFragmentManager.beginTransaction()
            // A new child is added only when none was restored with the view.
            transaction.add(R.id.notebook_container, notebook)
            transaction.commit()
        }
        this.notebookFragment = notebook
        return rootView
    }

    /**
     * MainActivity hands its results to its own fragments only; the notebook, which started the
     * filter editor from the activity, gets them from here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        notebookFragment?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Stays false whatever state the child notebook is in.
     */
    override val isReady: Boolean = false

    override fun applyState(animated: Boolean) {
        // Safe to call before the view exists, because the null check skips the call.
        notebookFragment?.applyState(animated)
    }

    override fun onReady() {
        notebookFragment?.onReady()
    }
}
