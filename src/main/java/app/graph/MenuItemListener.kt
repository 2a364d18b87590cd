package app.graph

import android.view.MenuItem
import app.analytics.Analytics
import app.install.ActivityUtils
import com.github.rubensousa.floatingtoolbar.FloatingToolbar
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.symbolablibrary.networking.LogActivityTypes

/**
 * Handles the floating toolbar's menu taps; each branch logs an analytics event before acting.
 */
class MenuItemListener(private val fragment: HomeFragment) : FloatingToolbar.ItemClickListener {

  /**
   * b is the item-click callback; a, below, is left empty.
   */
  override fun b(menuItem: MenuItem) {
    val componentId = menuItem.itemId
    when (componentId) {
      R.id.graphing_menu_new -> {
        Analytics.logEvent(GraphingCalculatorApp.Companion.getInstance().networkClient, LogActivityTypes.GraphingCalculator, "MenuTop", "New")
        val currentlyDisplayedGraph = fragment.currentGraph
        // With no current graph, "New" does nothing beyond the analytics event.
        if (currentlyDisplayedGraph != null) {
          if (currentlyDisplayedGraph.isDirty) {
            if (fragment.promptOnDiscard) {
              val activity = ActivityUtils.activityOf(fragment)
              if (activity != null) {
                // Unsaved changes are confirmed first; PadKeyAction 6 and 7 are the two dialog
                // outcomes.
                ActivityUtils.showConfirmDialog(activity,
                  R.string.graphing_unsaved_changes,
                  PadKeyAction(fragment, 6),
                  PadKeyAction(fragment, 7), null)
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
        fragment.setToolbarExpanded(false)
        Analytics.logEvent(GraphingCalculatorApp.Companion.getInstance().networkClient, LogActivityTypes.GraphingCalculator, "MenuTop", "Table")
        // graphWebView is checked, but the script itself runs in panelWebView; continuation 0 gets
        // its result.
        if (fragment.graphWebView != null) {
          val isMultipleFunctions = "isMultipleFunctions()"
          fragment.evaluateScript(fragment.panelWebView, "$isMultipleFunctions;").onSuccess(HomeFragmentContinuation(fragment, 0))
        }
      }
      R.id.graphing_menu_save -> {
        Analytics.logEvent(GraphingCalculatorApp.Companion.getInstance().networkClient, LogActivityTypes.GraphingCalculator, "MenuTop", "Save")
        var title = ""
        val graphTitle = fragment.currentGraph?.title
        if (graphTitle != null) {
          title = graphTitle
        }

        // Without a current graph the save branch returns early and shows no message.
        val plottingInfo = fragment.currentGraph?.plottingInfo ?: return
        // An empty plottingInfo means nothing is plotted, so the user is told there is nothing to
        // save.
        if (plottingInfo != "") {
          fragment.requestSaveAccess(GraphSaveCallback(fragment, plottingInfo, title, 0))
        } else {
          val activity = ActivityUtils.activityOf(fragment)
          if (activity != null) {
            ActivityUtils.showAlert(activity,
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
        Analytics.logEvent(GraphingCalculatorApp.Companion.getInstance().networkClient, LogActivityTypes.GraphingCalculator, "MenuTop", "Settings")
        val value = "toggleSettings()"
        fragment.runScript("$value;")
      }
    }
  }

  override fun a(menuItem: MenuItem) {

  }

}
