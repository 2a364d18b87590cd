package com.dralaro.symbolablibrary.ui.fragments

/**
 * The activity an AvatarViewFragment is attached to: it is told when the avatar (or, with isEdit,
 * its edit button) is tapped, and when the fragment has built its views.
 */
interface IAvatarViewHost {
    fun avatarSelected(isEdit: Boolean)

    /**
     * Does nothing by default; only hosts that need the fragment's built views override it.
     */
    fun avatarViewFragmentReady(fragment: AvatarViewFragment, mode: AvatarViewMode) {}
}
