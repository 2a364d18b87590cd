package com.dralaro.symbolablibrary.ui.keypad2

class Descriptor(val tapAction: TapAction) {
    @JvmField
    var secondaries: List<TapAction> = emptyList()
    var ratio: Ratio = Ratio.Square
    var sizeOverride: Int? = null
    var labelOverride: Int? = null
    var columnSpan: Int = 0
    var enabled: Boolean = false
    var highlighted: Boolean = false
    var visibleLabel: Boolean = false
    var scale: Float? = null
    var margins: ImageMargins = ImageMargins.Large

    @JvmField
    var theme = Theme.GrayBlack

    /**
     * The copy keeps the action, theme, size and label overrides. Secondaries, span, flags and
     * scale go back to defaults.
     */
    fun copy(): Descriptor {
        val copy = Descriptor(tapAction)

        // Only a LetterKey ratio and Differentials margins carry over; scale is reset.
        sizeOverride?.let { copy.sizeOverride = it }
        copy.theme = theme
        copy.labelOverride = labelOverride
        copy.ratio = when (ratio) {
            // LetterKey is the only ratio kept; FixedSquare and every other ratio become Square in
            // the copy.
            Ratio.LetterKey -> this.ratio
            else -> Ratio.Square
        }
        copy.margins = when (margins) {
            ImageMargins.Differentials -> ImageMargins.Differentials
            else -> ImageMargins.Large
        }
        copy.scale = null
        return copy
    }

    fun useFixedSquare() {
        ratio = Ratio.FixedSquare
    }

    fun setSecondaries(newSecondaries: List<TapAction>) {
        secondaries = newSecondaries
    }

    fun setTheme(newTheme: Theme) {
        theme = newTheme
    }

    companion object {}
}
