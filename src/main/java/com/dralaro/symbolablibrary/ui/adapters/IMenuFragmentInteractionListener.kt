/*
 * Holds shared tag strings that label a menu item view, its text and its icon.
 */
package com.dralaro.symbolablibrary.ui.adapters

interface IMenuFragmentInteractionListener {
  companion object {
    const val MENU_ITEM_TAG = "Menu Item"
    const val MENU_ITEM_TEXT_TAG = "Menu Item Text"
    const val MENU_ITEM_ICON_TAG = "Menu Item Icon"
  }
}
