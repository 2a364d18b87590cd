/*
 * Shows a confirmation screen whose HTML text is read by key from the application's
 * analyticsTracker, with clickable links, and an approve button handled by a ClickDispatcher. The
 * layout is always inflated, but the text and the listener are set only when the hosting
 * activity's application implements IApplication. persistenceParam reaches the application's
 * persistence through a lookup cached on first use.
 */
package com.dralaro.symbolablibrary.ui.activities

import com.dralaro.symbolablibrary.models.Persistence
import com.dralaro.symbolablibrary.ui.ApplicationBase
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import app.tasks.ClickDispatcher
import com.dralaro.symbolablibrary.R as AppResources
import com.dralaro.symbolablibrary.interfaces.IApplication
import kotlin.LazyThreadSafetyMode
import app.install.ActivityUtils

class ConfirmFragment : Fragment() {
    lateinit var textViewText: TextView
    /**
     * Evaluated once, on first access; if the fragment has no activity at that moment, null is
     * cached and never recomputed.
     */
    private val lazyValue: IApplication? by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { activity?.application as? IApplication }
    /**
     * Requires the cached application to implement IApplication; otherwise the non-null assertion
     * throws.
     */
    val persistenceParam: Persistence get() = lazyValue!!.persistence
    companion object {
        const val DEFAULT_VALUE = 0
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(AppResources.layout.fragment_confirm, container, false)
        // Without such an application the bare layout is returned, leaving textViewText
        // uninitialised and the button without a listener.
        val provider = ActivityUtils.findActivity(this)?.application as? IApplication ?: return root
        textViewText = root.findViewById(AppResources.id.tvText)
        textViewText.text = HtmlCompat.fromHtml((provider as ApplicationBase).analyticsTracker.getString("user_notification_confirm_text"), HtmlCompat.FROM_HTML_MODE_LEGACY)
        // LinkMovementMethod makes the links produced by fromHtml respond to taps.
        textViewText.movementMethod = LinkMovementMethod.getInstance()
        val buttonApproved: Button = root.findViewById(AppResources.id.bApproved)
        buttonApproved.setOnClickListener(ClickDispatcher(1, this))
        return root
    }
}
