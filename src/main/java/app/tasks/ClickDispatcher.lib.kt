// Library branches of the merged dispatcher ClickDispatcher.kt, moved here unchanged: nothing in the app
// passes their flags and they can't compile against the served libraries. Kept out of the build.
import com.facebook.internal.WebDialog
import com.facebook.login.DeviceAuthDialog
import com.facebook.login.widget.ToolTipPopup
import com.google.android.material.datepicker.MaterialDatePicker
      /**
       * Flags 5 to 7 only forward the target and the clicked view to a library call. A wrong
       * target type throws ClassCastException.
       */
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
        // S is set from y().M() before Q toggles. C and B run last, after F flips.
        picker.S.setEnabled(picker.y().M())
        picker.Q.toggle()
        // F flips between 0 and 1 on each click, matching the toggle of Q above.
        picker.F = if (picker.F == 1) 0 else 1
        picker.C(picker.Q)
        picker.B()
      }
