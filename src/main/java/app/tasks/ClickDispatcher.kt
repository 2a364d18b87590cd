package app.tasks

import android.app.Activity
import android.view.View
import com.dralaro.graphingcalculator.activities.popGoToSolutionActivity
import com.dralaro.symbolablibrary.ui.activities.ConfirmFragment
import com.dralaro.symbolablibrary.ui.activities.LoginActivity2021
import com.dralaro.symbolablibrary.ui.activities.settings.BaseSettingsPageActivity
import com.dralaro.symbolablibrary.ui.activities.settings.ManageSubscriptionsActivity
import com.dralaro.symbolablibrary.ui.keypad2.components.BottomBarSelectedButton
import app.login.ui.NotebookFilterViewHolder
import app.listing.InformationItem
import java.util.Calendar

/**
 * One click listener for many screens: kind selects the branch, and target must be of the type
 * that branch casts to or the cast throws.
 * (Kinds 5 to 8 are library code, kept in ClickDispatcher.lib.kt.)
 */
class ClickDispatcher(private val kind: Int, private val target: Any) : View.OnClickListener {
  override fun onClick(view: View?) {
    when (kind) {
      0 -> {
        val activity = target as popGoToSolutionActivity
        // The query goes back under DIRTY_FLAG, and HomeFragmentCallbacks opens it in the solver.
        activity.intent.putExtra("DIRTY_FLAG", activity.finalQuery)
        activity.setResult(Activity.RESULT_OK, activity.intent)
        activity.finish()
      }
      1 -> {
        val fragment = target as ConfirmFragment
        // Records when the policy was confirmed, using the current time, before the fragment
        // manager call.
        fragment.persistenceParam.setDatePreference("confirmPolicyDate", Calendar.getInstance().time)
        fragment.parentFragmentManager.popBackStack()
      }
      2 -> {
        val checkable = target as NotebookFilterViewHolder
        val box = checkable.checkBox
        if (box != null) {
          box.isChecked = !box.isChecked
          val toggler = checkable.onToggle
          if (toggler != null) {
            // The position passed is -1 when the holder is not in a RecyclerView.
            toggler.invoke(box.isChecked, checkable.absoluteAdapterPosition)
          }
        }
      }
      3 -> {
        val activity = target as BaseSettingsPageActivity
        // A custom back action, when one is set, replaces finishing the page.
        val action = activity.backPressedAction
        if (action != null) {
          action.invoke()
        } else {
          activity.finish()
        }
      }
      4 -> {
        val activity = target as ManageSubscriptionsActivity
        val ownerEmail = activity.persistence.getStringPreference("googlePlayOwnerEmail")
        // Login for associating a subscription starts only when no owner email is stored, either
        // missing or empty.
        if (ownerEmail == null || ownerEmail.length == 0) {
          LoginActivity2021.start("AssociateSubscription", activity, false, false, emptyList())
        }
      }
      9 -> {
        val item = target as InformationItem
        item.infoAction?.invoke()
      }
      else -> {
        val button = target as BottomBarSelectedButton
        val listener = button.concreteListener
        if (listener != null) {
          listener.onKeyPress()
        }
      }
    }
  }

}
