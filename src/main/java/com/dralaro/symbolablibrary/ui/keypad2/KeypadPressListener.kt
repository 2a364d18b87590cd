/*
 * Turns keypad taps into editor actions, keypad state changes and popup launches for one
 * Keypad2Fragment. onTapAction resolves a rotating key to its current action, then dispatches on
 * the action type: switching keyboards, inserting text, or running a command, and finally asks the
 * fragment to redraw its panels. The fragment is only weakly held, so once it is gone both
 * callbacks do nothing.
 */
package com.dralaro.symbolablibrary.ui.keypad2

import android.content.Intent
import android.os.Build
import app.install.ActivityUtils
import com.dralaro.symbolablibrary.networking.LogActivityTypes
import com.dralaro.symbolablibrary.ui.keypad2.components.BooleanOperatorSelectionPopupActivity
import com.dralaro.symbolablibrary.ui.keypad2.components.InputPopupSource
import com.dralaro.symbolablibrary.ui.keypad2.components.MatrixSelectionPopupActivity
import java.lang.ref.WeakReference

class KeypadPressListener(fragment: Keypad2Fragment) : IKeyPressListener {
    /**
     * Weak so this listener does not keep a destroyed fragment alive.
     */
    val fragmentRef = WeakReference(fragment)
    override fun onKeyboardReset() {
        fragmentRef.get()?.panels?.forEach { panel ->
            panel.bindings.forEach { binding ->
                binding.atom.reset()
            }
        }
    }

    override fun onTapAction(tapAction: TapAction) {
        val fragment = fragmentRef.get() ?: return
        // A rotating key delegates to the action at the state's rotation index, which must lie
        // within its actions list; the recursive call does the redraw, hence the early return.
        if (tapAction is TapAction.Rotating) {
            val rotationIndex = fragment.state.rotationIndex
            onTapAction(tapAction.actions[rotationIndex])
            return
        }
        when (tapAction) {
            is ItemSource -> {
                // Changing keyboards always clears shift, and the new keyboard's name is logged.
                fragment.state.shifted = false
                fragment.state.keyboard = tapAction.keyboard

                tapAction.keyboard.toString()
                fragment.application?.networkClient?.logActivity(LogActivityTypes.Pad, "KeyboardType", tapAction.keyboard.name)
            }
            is LatexToken -> {
                fragment.keyboardControllerListener.insertText(tapAction.latex, tapAction.cursorOffset)
            }
            is KeyCharacters -> {
                // Shift picks the alternate text, e.g. KeyCharacters("a", "A") types A while
                // shifted; this branch leaves the shift flag as it is.
                fragment.keyboardControllerListener.insertText(if (fragment.state.shifted) tapAction.alternate else tapAction.normal, 0)
            }
            is CommandInput -> {
                tapAction.command.toString()
                // Every command is logged under its label before it runs.
                fragment.application?.networkClient?.logActivity(LogActivityTypes.Pad, tapAction.command.label)
                when (tapAction.command) {
                    Command.Backspace -> fragment.keyboardControllerListener.backspace()
                    Command.SystemOfEquations -> fragment.keyboardControllerListener.insertSystemOfEquations()
                    Command.InsertMatrix -> {
                        // Opens the matrix picker only when an activity is found and the
                        // fragment's arguments hold an InputPopupSource under INPUT_SOURCE;
                        // otherwise nothing launches, though the panels still redraw.
                        ActivityUtils.findActivity(fragment)?.let { activity ->
                            val fragmentArgs = fragment.arguments
                            var matrixFragmentArgs: InputPopupSource? = if (fragmentArgs != null) {
                                // API 33 and later use the typed getter, older versions the
                                // untyped one, and the cast below turns any other type into null.
                                val potentialInputSource = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    fragmentArgs.getSerializable("INPUT_SOURCE", InputPopupSource::class.java)
                                } else {
                                    @Suppress("DEPRECATION")
                                    (fragmentArgs.getSerializable("INPUT_SOURCE"))
                                }
                                (potentialInputSource as? InputPopupSource)
                            } else {
                                null
                            }

                            val args = matrixFragmentArgs ?: return@let
                            val parentFragment = fragment.parentFragment
                            // The request code is the parent fragment's hash, or 0 with no parent,
                            // plus 811; a parent hashing to 1000 gives 1811, no parent gives 811.
                            var requestCode = 0
                            if (parentFragment != null) {
                                requestCode = parentFragment.hashCode()
                            }

                            // The picker opens without a transition animation and receives the
                            // source as POPUP_SOURCE.
                            val intent = Intent(activity, MatrixSelectionPopupActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                            intent.putExtra("POPUP_SOURCE", args)

                            activity.startActivityForResult(intent, requestCode + 811)
                        }
                    }
                    Command.InsertBoolean -> {
                        // Same lookup and request-code scheme as the matrix picker, but launching
                        // the boolean operator picker with offset 815, so the two popups get
                        // different codes for the same parent.
                        ActivityUtils.findActivity(fragment)?.let { activity ->
                            val fragmentArgs = fragment.arguments
                            var booleanFragmentArgs: InputPopupSource? = if (fragmentArgs != null) {
                                val potentialInputSource = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    fragmentArgs.getSerializable("INPUT_SOURCE", InputPopupSource::class.java)
                                } else {
                                    @Suppress("DEPRECATION")
                                    (fragmentArgs.getSerializable("INPUT_SOURCE"))
                                }
                                (potentialInputSource as? InputPopupSource)
                            } else {
                                null
                            }

                            val args = booleanFragmentArgs ?: return@let
                            val parentFragment = fragment.parentFragment
                            var requestCode = 0
                            if (parentFragment != null) {
                                requestCode = parentFragment.hashCode()
                            }

                            val intent = Intent(activity, BooleanOperatorSelectionPopupActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                            intent.putExtra("POPUP_SOURCE", args)

                            activity.startActivityForResult(intent, requestCode + 815)
                        }
                    }
                    Command.MoveLeft -> fragment.keyboardControllerListener.moveLeft()
                    Command.MoveRight -> fragment.keyboardControllerListener.moveRight()
                    Command.NewLine -> fragment.keyboardControllerListener.insertText("\n", 0)
                    // Go sends a carriage return and then hides the keyboard; NewLine above sends
                    // a line feed instead.
                    Command.Go -> { fragment.keyboardControllerListener.insertText("\r", 0); fragment.dismissKeyboard() }
                    // Shift only flips the flag; the redraw below reflects it.
                    Command.Shift -> fragment.state.shifted = !fragment.state.shifted
                }
            }
            is TapAction.NoActionSpacer -> {}
            is TapAction.Rotating -> {}
        }
        // Runs after each handled action, including popup lookups that found nothing, so panels
        // redraw with the updated state.
        fragment.updateKeypadPanels()
    }

}
