package app.login.ui

import android.view.View

/**
 * A click listener that does nothing. Set on an overlay (the upgrade screen's loading spinner), it
 * makes the overlay clickable, so taps on it stop there instead of reaching the views beneath.
 */
public class ClickListener(public val mode: Int) : View.OnClickListener {
    /**
     * Must stay empty: the listener exists only so that taps are consumed.
     */
    public override fun onClick(v: View) {
    }

}
