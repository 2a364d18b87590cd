/*
 * Inflates a subclass's keypad layout and forwards clicks on any view in it to the controller,
 * first naming this page's section, then passing the clicked view's id.
 */
package com.dralaro.symbolablibrary.ui.keypad

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.core.view.allViews

abstract class KeyboardFragmentBase : Fragment(), View.OnClickListener {
    abstract val layoutId: Int
    abstract val section: Section

    var controller: IKeyboardController? = null

    final override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(layoutId, container, false) as ViewGroup

        // Every view in the tree, the root included, reports clicks here, so a view's id is what
        // identifies the key.
        for(childView in rootView.allViews) {
            childView.setOnClickListener(this)
        }

        return rootView
    }

    final override fun onClick(v: View) {
        // If no controller has been set, clicks do nothing.
        controller?.setCurrentSection(section)
        controller?.onKeyClicked(v.id)

    }
}
