package app.tasks

import android.app.Activity
import android.view.View
import com.facebook.internal.WebDialog
import com.facebook.login.DeviceAuthDialog
import com.facebook.login.widget.ToolTipPopup
import com.google.android.material.datepicker.MaterialDatePicker
import com.dralaro.graphingcalculator.activities.popGoToSolutionActivity
import com.dralaro.symbolablibrary.ui.activities.ConfirmFragment
import com.dralaro.symbolablibrary.ui.activities.LoginActivity2021
import com.dralaro.symbolablibrary.ui.activities.settings.BaseSettingsPageActivity
import com.dralaro.symbolablibrary.ui.activities.settings.ManageSubscriptionsActivity
import com.dralaro.symbolablibrary.ui.keypad2.components.BottomBarSelectedButton
import app.login.ui.CheckableItemHolder
import app.listing.InformationItem
import app.login.Choices
import java.util.Calendar

/**
 * One click listener for many screens: kind selects the branch, and target must be of the type
 * that branch casts to or the cast throws.
 */
class ClickDispatcher(private val kind: Int, private val target: Any) : View.OnClickListener {
  override fun onClick(view: View?) {
    when (kind) {
      0 -> {
        val activity = target as popGoToSolutionActivity
        // The dirty flag goes back in the result intent so the caller can tell whether anything
        // changed.
        activity.intent.putExtra("DIRTY_FLAG", activity.dirtyFlag)
        activity.setResult(Activity.RESULT_OK, activity.intent)
        activity.finish()
      }
      1 -> {
        val fragment = target as ConfirmFragment
        // Records when the policy was confirmed, using the current time, before the fragment
        // manager call.
        fragment.persistenceParam.setDatePreference("confirmPolicyDate", Calendar.getInstance().time)
        fragment.parentFragmentManager.L()
      }
      2 -> {
        val checkable = target as CheckableItemHolder
        val box = checkable.checkBox
        if (box != null) {
          box.isChecked = !box.isChecked
          val toggler = checkable.onToggle
          if (toggler != null) {
            // The position passed is -1 when the holder has no J to look it up in.
            toggler.invoke(box.isChecked, if (checkable.J != null) checkable.J!!.G(checkable) else -1)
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
        val ownerEmail = activity.getPersistence().getStringPreference("googlePlayOwnerEmail")
        // Login for associating a subscription starts only when no owner email is stored, either
        // missing or empty.
        if (ownerEmail == null || ownerEmail.length == 0) {
          LoginActivity2021.Companion.startForResult("AssociateSubscription", activity, false, false, Choices.DEFAULT)
        }
      }
      5 -> {
        val dialog = target as WebDialog
        WebDialog.c(dialog, view)
      }
      6 -> {
        val dialog = target as DeviceAuthDialog
        DeviceAuthDialog.B(dialog, view)
      }
      7 -> {
        val popup = target as ToolTipPopup
        ToolTipPopup.a(popup, view)
      }
      8 -> {
        val picker = target as MaterialDatePicker<*>
        picker.S.setEnabled(picker.y().M())
        picker.Q.toggle()
        // F flips between 0 and 1 on each click, matching the toggle of Q above.
        picker.F = if (picker.F == 1) 0 else 1
        picker.C(picker.Q)
        picker.B()
      }
      9 -> {
        val item = target as InformationItem
        item.infoAction.invoke()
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
