package com.dralaro.symbolablibrary.ui.keypad2

import android.content.Context
import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import com.dralaro.symbolablibrary.R

/**
 * One key of a keypad2 panel: the action it sends, and the settings that shape how it is drawn and
 * how it behaves on a long press.
 */
class KeyDescriptor(val tapAction: TapAction) {
    /** The keys of the long-press popup, also shown as small hint images on the key. */
    @JvmField
    var secondaries: List<KeyDescriptor> = emptyList()
    /**
     * Square unless set; copy keeps only LetterKey.
     */
    var ratio: Ratio = Ratio.Square
    var sizeOverride: Int? = null
    var labelOverride: Int? = null
    /**
     * 0 by default, and always 0 in a copy, since copy never sets it.
     */
    var columnSpan: Int = 0
    /**
     * Off by default, and off in every copy.
     */
    var enabled: Boolean = false
    /** Shows the expand hint in place of the secondaries' hint images. */
    var highlighted: Boolean = false
    /** A secondary left out of its key's hint images; it still shows in the popup. */
    var hidden: Boolean = false
    var longPressEnabled: Boolean = false
    var scale: Float? = null
    var margins: ImageMargins = ImageMargins.Large

    @JvmField
    var theme = Theme.GrayBlack

    /**
     * The copy keeps the action, theme, size and label overrides. Secondaries, span, flags and
     * scale go back to defaults.
     */
    fun copy(): KeyDescriptor {
        // Built on the same tapAction reference, so the copy and the original share one action
        // object.
        val copy = KeyDescriptor(tapAction)

        // Only a LetterKey ratio and Differentials margins carry over; scale is reset.
        sizeOverride?.let { copy.sizeOverride = it }
        // The theme carries over as is, so both tint helpers give the copy the original's colours.
        copy.theme = theme
        copy.labelOverride = labelOverride
        copy.ratio = when (ratio) {
            // LetterKey is the only ratio kept; FixedSquare and every other ratio become Square in
            // the copy.
            Ratio.LetterKey -> this.ratio
            else -> Ratio.Square
        }
        // Differentials is the only margin kept; every other value becomes Large.
        copy.margins = when (margins) {
            ImageMargins.Differentials -> ImageMargins.Differentials
            else -> ImageMargins.Large
        }
        copy.scale = null
        return copy
    }

    /**
     * Changes this descriptor and returns it, so the call can be chained after construction or
     * copy().
     */
    fun useFixedSquare(): KeyDescriptor {
        ratio = Ratio.FixedSquare
        return this
    }

    /**
     * Stores the given list itself, so later changes to a mutable list show on this key.
     */
    fun setSecondaries(newSecondaries: List<KeyDescriptor>) {
        secondaries = newSecondaries
    }

    fun setTheme(newTheme: Theme): KeyDescriptor {
        theme = newTheme
        return this
    }

    companion object {
        /**
         * Text and image colour, light on the dark key backgrounds (popups included): white on the
         * dark, digit and GO keys, light red on GrayRed, light gray on the elements, light yellow on
         * the control strip; dark gray on the light keyboard bar and keyword categories.
         */
        fun foregroundTint(context: Context, theme: Theme): ColorStateList? = ContextCompat.getColorStateList(
            context,
            when (theme) {
                Theme.GrayBlack, Theme.GO, Theme.LetterKey, Theme.White -> R.color.white
                Theme.GrayRed -> R.color.keypad_foreground_red
                Theme.WhiteGray -> R.color.blank_page_gray
                Theme.ControlKey -> R.color.keypad_foreground_control
                else -> R.color.dark_gray_text
            }
        )

        /** Colour of the hint images in a key's corner: light on the dark keys, gray elsewhere. */
        fun secondaryTint(context: Context, theme: Theme): ColorStateList? = ContextCompat.getColorStateList(
            context,
            when (theme) {
                // GO is not in this list, unlike in foregroundTint, so its hints take
                // theme_text_color.
                Theme.GrayBlack, Theme.GrayRed, Theme.LetterKey, Theme.White, Theme.WhiteGray, Theme.ControlKey -> R.color.blank_page_gray
                else -> R.color.theme_text_color
            }
        )
    }
}
