/*
 * Builds a keypad as stacked rows of key views from descriptor rows and keeps those keys in step
 * with the keypad state. The constructor picks the row divider style and then calls setKeys.
 * setKeys rebuilds every row and the bindings list, and for each key it chooses a view,
 * background, width weight and optional popup. setState walks bindings and applies a KeypadState
 * to each key. findBinding maps a touch x to an entry of the same list. setKeys also writes gray
 * variants into the shared KeyLibrary.descriptorsByKey map, and rotating-key popups get whatever
 * keyPressListener holds when setState runs.
 */
package com.dralaro.symbolablibrary.ui.keypad2.components

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.graphing.ui.MultiRoleHolder
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.interfaces.IApplication
import com.dralaro.symbolablibrary.ui.keypad2.Command
import com.dralaro.symbolablibrary.ui.keypad2.CommandInput
import com.dralaro.symbolablibrary.ui.keypad2.KeyDescriptor
import com.dralaro.symbolablibrary.ui.keypad2.IKeyPressListener
import com.dralaro.symbolablibrary.ui.keypad2.ItemSource
import com.dralaro.symbolablibrary.ui.keypad2.KeyCharacters
import com.dralaro.symbolablibrary.ui.keypad2.KeyLibrary
import com.dralaro.symbolablibrary.ui.keypad2.KeypadState
import com.dralaro.symbolablibrary.ui.keypad2.LatexToken
import com.dralaro.symbolablibrary.ui.keypad2.TapAction
import com.dralaro.symbolablibrary.ui.keypad2.Theme
import com.dralaro.symbolablibrary.utils.Haptics
import keypad.KeypadPanel2
import app.keypad.listeners.DelegatingListener
import kotlin.text.Regex

/**
 * Vertical panel with one horizontal row layout per descriptor row; each key is a weighted child
 * of its row. bindings holds the keys flattened row by row.
 */
abstract class KeypadPanel(
    keyDescriptorRows: List<List<KeyDescriptor>>,
    context: Context,
    val attrs: AttributeSet?,
    val defStyleAttr: Int,
    val separators: SeparatorStyle = SeparatorStyle.None,
    val forPopup: Boolean = false,
    val addKeyPressesToHistory: Boolean = false,
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Read only in setState, where it is handed to the rebuilt popups of rotating keys; changing
     * it affects those popups from the next setState call on.
     */
    var keyPressListener: IKeyPressListener? = null

    /**
     * Construction fails with a ClassCastException unless the application context implements
     * IApplication.
     */
    val application: IApplication = context.applicationContext as IApplication
    val haptics = Haptics(context)

    /**
     * Replaced with a new list by setKeys, never changed in place; its order is view order within
     * each row, row after row, which findBinding's indexes and setState's loop follow.
     */
    var bindings: List<AtomBinding> = listOf()

    init {
        orientation = VERTICAL
        gravity = Gravity.FILL
        // Fixed left-to-right so the column positions findBinding computes match the on-screen
        // order, even in RTL locales.
        layoutDirection = View.LAYOUT_DIRECTION_LTR
        // The first separator style draws no dividers
        when (separators.ordinal) {
            // Ordinals 1 to 3 each choose a horizontal divider between rows; setKeys picks the
            // matching vertical divider for the same ordinal between keys, so reordering
            // SeparatorStyle changes both.
            1 -> {
                dividerDrawable = ContextCompat.getDrawable(context, R.drawable.keypad2_divider_horizontal_hairline_dark)
                dividerPadding = 0
                showDividers = SHOW_DIVIDER_MIDDLE
            }
            2 -> {
                dividerDrawable = ContextCompat.getDrawable(context, R.drawable.keypad2_divider_horizontal_hairline_light)
                dividerPadding = 0
                showDividers = SHOW_DIVIDER_MIDDLE
            }
            3 -> {
                dividerDrawable = ContextCompat.getDrawable(context, R.drawable.keypad2_divider_thick_transparent)
                dividerPadding = 0
                showDividers = SHOW_DIVIDER_MIDDLE
            }
        }
        // Kotlin runs initializers in declaration order, so bindings must stay declared above this
        // block; otherwise its listOf() initializer would run afterwards and wipe what setKeys
        // built.
        setKeys(keyDescriptorRows)
    }

    /**
     * Maps a touch to a key by equal-width columns over the flattened bindings. Each range is
     * half-open: with horizontalStart 10 and colWidth 50, index 0 covers 10..59 and 60 hits index
     * 1. Returns null left of the start or past the last column.
     */
    fun findBinding(touchX: Int, horizontalStart: Int, colWidth: Int): AtomBinding? {
        // The first matching index wins. A colWidth of 0 always yields null because start <= x <
        // start is impossible. Rows are ignored: with three keys per row, index 3, the first key
        // of row two, is tested at horizontalStart + 3 * colWidth.
        return bindings.withIndex().firstOrNull {
            val start = horizontalStart + it.index * colWidth
            val result = start <= touchX && touchX < start + colWidth

            it.value.descriptor.tapAction.toString()
            result
        }?.value
    }

    /**
     * Can be called again to replace the whole keypad. Each row becomes a horizontal LinearLayout,
     * and each key becomes an AtomBinding plus a weighted child view.
     */
    fun setKeys(descriptorRows: List<List<KeyDescriptor>>) {
        this.bindings = listOf()
        // Clearing first keeps rows from an earlier call from staying above the new ones.
        removeAllViews()
        descriptorRows.forEach { row ->
            val rowLayout = LinearLayout(context).also {
                // Same ordinal mapping as in init, but with vertical drawables between the keys of
                // a row.
                when (separators.ordinal) {
                    1 -> {
                        it.dividerDrawable = ContextCompat.getDrawable(context, R.drawable.keypad2_divider_vertical_hairline_dark)
                        it.dividerPadding = 0
                        it.showDividers = SHOW_DIVIDER_MIDDLE
                    }
                    2 -> {
                        it.dividerDrawable = ContextCompat.getDrawable(context, R.drawable.keypad2_divider_vertical_hairline_light)
                        it.dividerPadding = 0
                        it.showDividers = SHOW_DIVIDER_MIDDLE
                    }
                    3 -> {
                        it.dividerDrawable = ContextCompat.getDrawable(context, R.drawable.keypad2_divider_thick_transparent)
                        it.dividerPadding = 0
                        it.showDividers = SHOW_DIVIDER_MIDDLE
                    }
                }
                it.orientation = HORIZONTAL
                gravity = Gravity.FILL
            }
            addView(rowLayout)
            rowLayout.id = View.generateViewId()

            // map returns the row's bindings in order and, as a side effect, adds each key view to
            // rowLayout.
            val rowAtoms = row.map { descriptor ->
                val tapAction = descriptor.tapAction
                // Example: latex "3x" starts with a digit and is skipped; a token such as "\sin"
                // gets a GrayBlack variant stored under KeyLibrary.keyId, replacing any entry
                // already there on every setKeys call.
                if (addKeyPressesToHistory && tapAction is LatexToken) {
                    // Keys that neither start with a digit nor end with a dot get a gray variant in the key library
                    if (!Regex("^\\d|\\.$").containsMatchIn(tapAction.latex)) {
                        val grayVariant = descriptor.copy()
                        grayVariant.theme = Theme.GrayBlack
                        KeyLibrary.descriptorsByKey[KeyLibrary.keyId(tapAction)] = grayVariant
                    }
                }

                val ratio = descriptor.ratio
                val key: KeypadPanel2
                val keyView: View
                // sizeOverride is passed on as the key's drawable. A non-null value takes
                // precedence over every tap-action branch below, so even a spacer or rotating
                // descriptor with one becomes a drawable key.
                val drawable = descriptor.sizeOverride
                if (drawable != null) {
                    // Keys with the KeyboardSelection theme get a BottomBarSelectedButton that
                    // receives no margins, long-press flag or secondary drawables.
                    if (descriptor.theme == Theme.KeyboardSelection) {
                        val button = BottomBarSelectedButton(context)
                        key = button
                        keyView = button
                        button.ratio = ratio
                        button.setDrawable(drawable)
                        button.setForegroundTintColorStateList(KeyDescriptor.foregroundTint(context, descriptor.theme))
                    } else {
                        val view = PrimarySecondaryKeyView(context, ratio, descriptor.margins, descriptor.longPressEnabled)
                        key = view
                        keyView = view
                        view.setMainDrawable(drawable)
                        view.setForegroundTintColorStateList(KeyDescriptor.foregroundTint(context, descriptor.theme))
                        // Hidden secondaries and those without a sizeOverride are dropped, so
                        // fewer drawables than secondaries may be shown.
                        view.setSecondaryDrawables(
                            descriptor.secondaries.filter { !it.hidden }.mapNotNull { it.sizeOverride },
                            KeyDescriptor.secondaryTint(context, descriptor.theme),
                            descriptor.highlighted,
                        )
                    }
                } else if (tapAction is TapAction.NoActionSpacer) {
                    val spacer = Spacer(context, null, 0)
                    key = spacer
                    keyView = spacer
                    spacer.ratio = ratio
                } else if (tapAction is TapAction.Rotating) {
                    // No main drawable is set here; setState sets it from the secondary at the
                    // current rotation index.
                    val view = PrimarySecondaryKeyView(context, ratio, descriptor.margins, descriptor.longPressEnabled)
                    key = view
                    keyView = view
                    view.setForegroundTintColorStateList(KeyDescriptor.foregroundTint(context, descriptor.theme))
                    view.setSecondaryDrawables(
                        descriptor.secondaries.filter { !it.hidden }.mapNotNull { it.sizeOverride },
                        KeyDescriptor.secondaryTint(context, descriptor.theme),
                        descriptor.highlighted,
                    )
                    // Overwrites the rotation list with every secondary's action, hidden ones
                    // included, so indexes line up with descriptor.secondaries for setState.
                    tapAction.actions = descriptor.secondaries.map { it.tapAction }
                } else {
                    val view = PrimarySecondaryKeyView(context, ratio, descriptor.margins, descriptor.longPressEnabled)
                    // labelOverride wins. Without it an ItemSource key throws here; spacers and
                    // rotating keys are handled by earlier branches.
                    val text = descriptor.labelOverride?.let { context.getString(it) } ?: when (tapAction) {
                        is LatexToken -> tapAction.latex
                        is CommandInput -> context.getString(R.string.go_txt)
                        is KeyCharacters -> tapAction.normal
                        is ItemSource, is TapAction.NoActionSpacer, is TapAction.Rotating ->
                            throw RuntimeException("Text not supported for Switch Keyboard button")
                    }
                    // Text size by theme ordinal; the sixth theme shrinks further when the localized "go" text is wide
                    val textSize = when (descriptor.theme.ordinal) {
                        // Ordinal 4 and any ordinal above 8 fall through to 14f.
                        0, 1, 2, 3, 6, 7, 8 -> 20f
                        5 -> {
                            val goText = context.getString(R.string.go_txt)
                            val paint = Paint()
                            paint.textSize = context.resources.getDimension(R.dimen.keyword_panel_text_size)
                            // The fresh Paint measures with its default typeface at the keyword
                            // panel dimension in pixels, not with the Rubik font used below; if
                            // "go" measures 120 px the key gets 16f, if 150 px it gets 14f.
                            if (paint.measureText(goText) <= 140f) 16f else 14f
                        }
                        else -> 14f
                    }
                    val foregroundTint = KeyDescriptor.foregroundTint(context, descriptor.theme)
                    val font = when (descriptor.theme.ordinal) {
                        // Only ordinal 8 uses regular Rubik; every other theme uses the medium
                        // weight.
                        8 -> R.font.rubik
                        else -> R.font.rubik_medium
                    }
                    view.setPropertiesForTextButton(text, textSize, foregroundTint, ResourcesCompat.getFont(context, font))
                    view.setSecondaryDrawables(
                        descriptor.secondaries.filter { !it.hidden }.mapNotNull { it.sizeOverride },
                        KeyDescriptor.secondaryTint(context, descriptor.theme),
                        descriptor.highlighted,
                    )
                    // Matched through CommandInput's equals. The Go key gets a full-height gray
                    // hairline on its start edge, which is the left edge because the panel fixes
                    // layout direction to LTR and children inherit it.
                    if (tapAction == CommandInput(Command.Go)) {
                        val divider = View(view.context)
                        divider.setBackgroundColor(ContextCompat.getColor(view.context, R.color.keypad_gray_divider))
                        val dividerWidth = view.resources.getDimensionPixelSize(R.dimen.keypad2_hairline_divider_width)
                        view.addView(
                            divider,
                            FrameLayout.LayoutParams(dividerWidth, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.START)
                        )
                    }
                    key = view
                    keyView = view
                }

                // Background by theme ordinal; popups use the white background instead of the dark ones
                val background = when (descriptor.theme.ordinal) {
                    // For ordinals 0, 1 and the else case, a popup swaps the dark background for
                    // white; ordinals 2 to 7 look the same in and out of popups.
                    0, 1 -> if (forPopup) R.drawable.keypad_background_white else R.drawable.keypad_background_gray_black
                    2, 3, 4 -> R.drawable.keypad_background_white
                    5 -> R.drawable.keypad_background_go
                    // setBackgroundResource(0) removes the background entirely.
                    6 -> 0
                    7 -> R.drawable.keypad_background_keyword_selection
                    else -> if (forPopup) R.drawable.keypad_background_white else R.drawable.keypad_background_gray_black_rounded
                }
                keyView.setBackgroundResource(background)

                // This concrete view is the one that gets the id and is added to the row.
                val atomView = key.getConcreteView()

                atomView.id = View.generateViewId()
                key.setConcreteListener(MultiRoleHolder(12, this, descriptor))
                // Width 0 with a weight lets LinearLayout split the row by weight: scales 1, 1 and
                // 2 give about 25%, 25% and 50% of the width, ignoring dividers.
                val layoutParams = LinearLayout.LayoutParams(
                    0,
                    // Only the fifth ratio fills the row height
                    if (ratio.ordinal == 4) LinearLayout.LayoutParams.MATCH_PARENT else LinearLayout.LayoutParams.WRAP_CONTENT
                ).also {
                    // A missing scale counts as 1.
                    it.weight = 1f * (descriptor.scale ?: 1f)
                    it.gravity = Gravity.FILL_VERTICAL
                }
                // Only keys with secondaries get a popup; others get null.
                key.setPopupPanel(
                    if (descriptor.secondaries.isNotEmpty()) {
                        // A rotating key's primary is already one of its secondaries, so only
                        // other keys add a copy of themselves to their popup.
                        val fromRotationToAdd = if (tapAction is TapAction.Rotating) {
                            listOf()
                        } else {
                            listOf(descriptor.copy())
                        }
                        val fromRotationToAdd1 =
                            fromRotationToAdd
                        val combinedSecondaries =
                            descriptor.secondaries.toMutableList().also {
                                // The primary is inserted at index columnSpan: secondaries [a, b,
                                // c] with columnSpan 1 become [a, key, b, c]. A columnSpan below 0
                                // or above the secondaries count throws IndexOutOfBoundsException.
                                it.addAll(descriptor.columnSpan, fromRotationToAdd1)
                            }
                        val keyboardSpecificPadding =
                            if (descriptor.theme == Theme.LetterKey) {
                                resources.getDimensionPixelSize(R.dimen.keypad2_extra_padding_for_letter_key_secondaries)
                            } else {
                                0
                            }
                        KeypadPopupPanel.create(
                            context = context,
                            descriptors = combinedSecondaries,
                            theme = descriptor.theme,
                            keyboardSpecificPadding = keyboardSpecificPadding,
                            keyPressListener = DelegatingListener(1, this),
                            addKeyPressesToHistory = this.addKeyPressesToHistory,
                        )
                    } else {
                        null
                    },
                )
                // The flag is kept on the binding so setState can pass it to the popups it
                // rebuilds.
                val atomToken = AtomBinding(descriptor, key, addKeyPressesToHistory)
                rowLayout.addView(atomView, layoutParams)
                atomToken
            }

            // Appending each finished row keeps bindings in row-then-column order.
            bindings = bindings + rowAtoms
        }
    }

    /**
     * Every key first gets the whole state through its own setState. Then the key's tap action
     * decides the extra visual update.
     */
    fun setState(state: KeypadState) {
        bindings.forEach {
            val listener = this.keyPressListener
            val key = it.atom
            key.setState(state)
            val descriptor = it.descriptor
            when (val a = descriptor.tapAction) {
                is TapAction.Rotating -> {
                    val rotationIndex = state.rotationIndex
                    // secondaries.get throws IndexOutOfBoundsException when rotationIndex is not
                    // below the secondaries count, hidden ones included.
                    val toShow = descriptor.secondaries.get(rotationIndex)
                    val view = key.getConcreteView() as? PrimarySecondaryKeyView
                    if (view != null) {
                        val altText = toShow.sizeOverride
                        // If the chosen secondary has no drawable, the main drawable and popup
                        // stay as they were.
                        if (altText != null) {
                            view.setMainDrawable(altText)
                            // A new popup is built on every setState call for each rotating key.
                            view.setPopupPanel(
                                KeypadPopupPanel.create(
                                    context = view.context,
                                    // The shown secondary swaps places with the first one
                                    descriptors = descriptor.secondaries.toMutableList().also { swapped ->
                                        swapped[0] = descriptor.secondaries[rotationIndex]
                                        // The shown secondary moves to the front: [a, b, c] with
                                        // index 2 becomes [c, b, a]; index 0 leaves the order
                                        // unchanged.
                                        swapped[rotationIndex] = descriptor.secondaries[0]
                                    },
                                    theme = toShow.theme,
                                    keyboardSpecificPadding = 0,
                                    keyPressListener = DelegatingListener(0, listener),
                                    addKeyPressesToHistory = it.addKeyPressesToHistory,
                                )
                            )
                        }
                    }
                }
                is ItemSource -> {
                    val keyboard = a.keyboard
                    // The key is shown as selected only while its keyboard equals state.keyboard.
                    val isSelected = keyboard == state.keyboard
                    key.getConcreteView().isSelected = isSelected
                }
                is KeyCharacters -> {
                    // return@forEach ends only this binding's step, so the loop goes on with the
                    // next key.
                    val view = key.getConcreteView() as? PrimarySecondaryKeyView ?: return@forEach
                    val text =
                        if (state.shifted) a.alternate else a.normal
                    view.setText(text)
                }
                is CommandInput -> {
                    when (a.command) {
                        // The shift key's selected look mirrors state.shifted; other commands keep
                        // their look.
                        Command.Shift -> key.getConcreteView().isSelected =
                            state.shifted
                        else -> {
                            // no state change in key
                        }
                    }
                }
                is LatexToken -> {}
                is TapAction.NoActionSpacer -> {}
            }
        }
    }

    companion object;
}
