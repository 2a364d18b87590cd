/*
 * Runs one piece of keypad UI work chosen by kind, casting target to the type that kind expects: a
 * target of another type throws ClassCastException, and an unknown kind does nothing. The keyword
 * layout reads the container's current width, so it must run after layout; with width 0 the limit
 * is negative and every keyword starts a new row. The two recreate kinds look up the owning
 * activity through ActivityUtils and skip quietly when none is found.
 */
package app.keypad.listeners

import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import app.accountsettings.ActivityRefresher
import app.install.ActivityUtils
import app.login.ui.DispatchingClickListener

import com.dralaro.symbolablibrary.R as AppResources
import com.dralaro.symbolablibrary.ui.keypad2.components.KeywordContainer
import com.dralaro.symbolablibrary.utils.LanguageSensitiveActivity
import com.dralaro.symbolablibrary.utils.ObserverRegistration

/**
 * UI work posted for later, by kind: 0 lays out a KeywordContainer's keyword buttons, 1 runs an
 * observer registration's action, 2 recreates an activity, 3 recreates an ActivityRefresher's
 * activity.
 */
class DeferredUiTask(val kind: Int, val target: Any?) : Runnable
{
    override fun run()
    {
        with(kind)
        {
            when (this)
            {
                // lays the keyword buttons out in rows, starting a new row when the next one does not fit
                0 -> with(target as KeywordContainer)
                    {
                        // Clearing first makes a repeated run rebuild the rows instead of
                        // appending duplicate buttons.
                        removeAllViews()
                        var rowLayout = LinearLayout(context)

                        rowLayout.orientation = LinearLayout.HORIZONTAL
                        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row spans the
                        // container and is as tall as its buttons.
                        addView(rowLayout, LinearLayout.LayoutParams(-1, -2))
                        val margInc = resources.getDimensionPixelSize(AppResources.dimen.keypad2_keyword_tag_margin)
                        // Usable row width in pixels: the container width minus its start and end
                        // padding.
                        val xMax = width - (paddingStart + paddingEnd)
                        var rowMargin = 0
                        var col = 0
                        // Unchecked cast: any element that is not a KeywordItem throws
                        // ClassCastException when it is read.
                        for (keyword in keywords as List<KeywordItem>)
                        {
                            val keywordView = Button(context)
                            keywordView.text = keyword.displayText
                            keywordView.tag = keyword.uniqueId
                            keywordView.typeface = ResourcesCompat.getFont(context, AppResources.font.rubik_regular)
                            keywordView.setBackgroundResource(AppResources.drawable.keypad2_keyword_background)
                            keywordView.setTextColor(ContextCompat.getColor(context, AppResources.color.keypad_foreground_keyword_tag))
                            keywordView.textSize = 14f
                            val paddingValue = resources.getDimensionPixelSize(AppResources.dimen.keypad2_keyword_tag_padding)
                            keywordView.setPadding(paddingValue, paddingValue, paddingValue, paddingValue)
                            // UNSPECIFIED specs let the button report its natural width for its
                            // text and padding, which is the width the fit test uses.
                            keywordView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                            val keywordWidth = keywordView.measuredWidth
                            // Only buttons after the first in a row get a start margin, so each
                            // row begins flush with the padding edge.
                            var adjacentMargin = (if (col > 0) margInc else 0)
                            keywordView.setOnClickListener(DispatchingClickListener(4, this, keyword))
                            keywordView.setFocusable(true)
                            keywordView.setClickable(true)
                            // Example: with xMax 300, rowMargin 200, a button 90 wide and margin
                            // 10, the sum is 300 >= 300, so the button moves to a fresh row; an
                            // exact fit also wraps.
                            if (rowMargin + keywordWidth + adjacentMargin >= xMax)
                            {
                                rowLayout = LinearLayout(context)
                                rowLayout.orientation = LinearLayout.HORIZONTAL
                                addView(rowLayout, LinearLayout.LayoutParams(-1, -2))
                                rowMargin = 0
                                col = 0
                                // The moved button is first in its new row, so it gets no margin.
                                adjacentMargin = 0
                            }
                            rowLayout.addView(keywordView, LinearLayout.LayoutParams(-2, -2)
                                .apply()
                                {
                                    marginStart = adjacentMargin
                                }
                            )
                            // Advances the used width by the button and its margin, the same
                            // amount the fit test counted.
                            rowMargin += keywordWidth + adjacentMargin
                            col++
                        }
                    }
                1 -> with(target as ObserverRegistration)
                    {
                        val entry = observer
                        entry.tag
                        entry.run()
                    }
                2 ->
                {
                    with(target as LanguageSensitiveActivity)
                    {
                        ActivityUtils.findActivity(this)?.recreate()
                    }
                }
                3 -> with(target as ActivityRefresher)
                    {
                        // When the reference yields null, the task does nothing.
                        val activity = activityRef.get() as LanguageSensitiveActivity?
                        if (activity != null)
                        {
                            ActivityUtils.findActivity(activity)?.recreate()
                        }
                    }
            }
        }
    }
}
