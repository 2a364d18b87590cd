package app.accountsettings

import android.widget.AbsListView
import com.dralaro.symbolablibrary.ui.activities.settings.SettingsHeaderView

// Keeps the account page's header in step with the scrolled list
class HeaderScrollListener(private val view: SettingsHeaderView) : AbsListView.OnScrollListener {
    override fun onScroll(list: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // Only the first visible position drives the header; the visible and total counts are
        // ignored.
        view.updateForScroll(firstVisibleItem)
    }

    override fun onScrollStateChanged(list: AbsListView?, scrollState: Int) {}
}
