package com.dralaro.symbolablibrary.ui.fragments

import android.content.Context
import androidx.fragment.app.Fragment

// Base class for main fragments; a pending state is applied once the fragment is attached.
abstract class MainAppFragment : Fragment() {
  abstract fun applyState(animated: Boolean)
  abstract val isReady : Boolean
  abstract fun onReady()
  var attached = false
  var pendingAttach = false
  var pendingState = false
  /**
   * A state requested before attach is applied here exactly once. The flag is cleared before
   * applyState runs.
   */
  override fun onAttach(context: Context) {
    super.onAttach(context)
    attached = true
    if(pendingAttach) {
      pendingAttach = false
      applyState(pendingState)
    }
  }

  final override fun onDetach() {
    super.onDetach()
    attached = false
  }
}
