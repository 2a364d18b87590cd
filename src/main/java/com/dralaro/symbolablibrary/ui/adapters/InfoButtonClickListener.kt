/*
 * Runs an information row's infoAction, if it has one, when the row's info button is clicked.
 */
package com.dralaro.symbolablibrary.ui.adapters

import android.view.View

class InfoButtonClickListener(val item: InformationPageAdapter.InformationPageItem) : View.OnClickListener {
    override fun onClick(v: View?) {
        item.infoAction?.invoke()
    }
}
