/*
 * Routes the floating toolbar's taps on the graphing screen. Each known item first logs a
 * "MenuTop" activity, then starts a new graph, opens the table, saves, or toggles settings. New
 * and save act only when a graph is currently displayed, and unknown ids are ignored.
 */
package app.graph

import android.view.MenuItem
import app.install.ActivityUtils
import com.github.rubensousa.floatingtoolbar.FloatingToolbar
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.symbolablibrary.networking.LogActivityTypes

class MenuItemListener(private val fragment: HomeFragment) : FloatingToolbar.ItemClickListener {

  /**
   * Handles item taps; long presses, below, do nothing.
   */
  override fun onItemClick(menuItem: MenuItem) {
    val componentId = menuItem.itemId
    when (componentId) {
      R.id.graphing_menu_new -> {
        GraphingCalculatorApp.instance.networkClient.logActivity(LogActivityTypes.GraphingCalculator, "MenuTop", "New")
        val currentlyDisplayedGraph = fragment.currentlyDisplayedGraph
        if (currentlyDisplayedGraph != null) {
          if (currentlyDisplayedGraph.isDirty) {
            if (fragment.promptOnUnsavedChanges) {
              val activity = ActivityUtils.findActivity(fragment)
              if (activity != null) {
                // With unsaved changes and prompting on, the dialog's two choice buttons run
                // PadKeyAction codes 6 and 7; no new graph is started directly here.
                ActivityUtils.showConfirmation(activity,
                  activity.getString(R.string.graphing_unsaved_changes),
                  activity.getString(R.string.save_changes), R.string.dont_save,
                  PadKeyAction(fragment, 6),
                  PadKeyAction(fragment, 7), activity.getString(android.R.string.cancel))
              }
            } else {
              fragment.startNewGraph()
            }
          } else {
            fragment.startNewGraph()
          }
        }
      }
      R.id.graphing_menu_table -> {
        // Table and settings collapse the toolbar first; new and save leave it as it is.
        fragment.setToolbarExpanded(false)
        GraphingCalculatorApp.instance.networkClient.logActivity(LogActivityTypes.GraphingCalculator, "MenuTop", "Table")
        if (fragment.graphWebView != null) {
          val isMultipleFunctions = "isMultipleFunctions()"
          // onSuccess runs the continuation only if the script task completed without error or
          // cancellation.
          fragment.evaluateJavascriptWithCallback(fragment.panelWebView, "$isMultipleFunctions;").onSuccess(HomeFragmentContinuation(fragment, 0))
        }
      }
      R.id.graphing_menu_save -> {
        GraphingCalculatorApp.instance.networkClient.logActivity(LogActivityTypes.GraphingCalculator, "MenuTop", "Save")
        var title = ""
        // A graph without a title keeps title at its blank default.
        val graphTitle = fragment.currentlyDisplayedGraph?.title
        if (graphTitle != null) {
          title = graphTitle
        }

        // Returns without saving or showing a message when no graph is shown or it has no plotting
        // info. Blank plotting info instead shows the no-graph message below.
        val plottingInfo = fragment.currentlyDisplayedGraph?.plottingInfo ?: return
        if (plottingInfo != "") {
          fragment.requestSaveAccess(GraphSaveCallback(fragment, plottingInfo, title))
        } else {
          val activity = ActivityUtils.findActivity(fragment)
          if (activity != null) {
            ActivityUtils.showMessage(activity,
              fragment.getString(R.string.no_graph_message),
              false,
              false,
              null,
              fragment.getString(R.string.no_graph_to_save))
          }
        }
      }
      R.id.graphing_menu_settings -> {
        fragment.setToolbarExpanded(false)
        GraphingCalculatorApp.instance.networkClient.logActivity(LogActivityTypes.GraphingCalculator, "MenuTop", "Settings")
        val value = "toggleSettings()"
        fragment.runGraphScript("$value;")
      }
    }
  }

  override fun onItemLongClick(menuItem: MenuItem) {

  }

}
