/*
 * Keeps no state: each scroll change reads the current offset and sets the header elevation from
 * it.
 */
package app.accountsettings

import android.view.ViewTreeObserver
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.ui.activities.settings.AccountDetailsActivity

// Raises the header while the content is scrolled
class ScrollElevationListener(val activity: AccountDetailsActivity) : ViewTreeObserver.OnScrollChangedListener {
    override fun onScrollChanged() {
        val header = activity.header
        val scrollView = activity.scroll
        // Any offset above zero, even 1 pixel, gives the full header_elevation; only at the top
        // does the header drop to 0.
        header.elevation = if (scrollView.scrollY > 0) { activity.resources.getDimension(R.dimen.header_elevation) } else { 0.0F }
    }
}
