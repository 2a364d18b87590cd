package com.dralaro.symbolablibrary.ui.fragments

/**
 * Display modes for the avatar: a small icon, the profile picture, or the profile picture with an
 * edit button.
 */
enum class AvatarViewMode {
    Avatar,
    Profile,
    Edit
}
