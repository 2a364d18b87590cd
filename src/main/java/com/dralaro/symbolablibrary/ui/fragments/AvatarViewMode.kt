package com.dralaro.symbolablibrary.ui.fragments

/**
 * Display modes for the avatar: icon only or editable.
 */
enum class AvatarViewMode {
    Icon,
    Edit
}
