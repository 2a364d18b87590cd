package app.notebook

import android.view.View
import com.dralaro.symbolablibrary.ui.fragments.AvatarViewFragment

class AvatarClickListener(val fragment: AvatarViewFragment, val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        with(fragment) {
            when (action) {
                // Action 0 is the edit button, any other the avatar itself; nothing happens when
                // host is null.
                0 -> host?.avatarSelected(isEdit = true)
                else -> host?.avatarSelected(isEdit = false)
            }
        }
    }
}//AvatarClickListener
