package app.notebook

import android.view.View
import com.dralaro.symbolablibrary.ui.fragments.AvatarViewFragment

class AvatarClickListener(val fragment: AvatarViewFragment, val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        with(fragment) {
            when (action) {
                // Both branches do the same thing, so every action code calls onAction, and
                // nothing happens when host is null.
                0 -> host?.onAction()
                else -> host?.onAction()
            }
        }
    }
}//AvatarClickListener
