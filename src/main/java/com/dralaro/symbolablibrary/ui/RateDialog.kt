/*
 * Builds an AlertDialog.Builder around the given activity, which also serves as its context; its
 * init block reads the rate prompt message and the rate, later and cancel labels from string
 * resources.
 */
package com.dralaro.symbolablibrary.ui

import android.app.Activity
import android.app.AlertDialog
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.interfaces.IApplication

class RateDialog(val activity: Activity, val application: IApplication) : AlertDialog.Builder(activity) {

    companion object {}

    init {
        var message = activity.getString(com.dralaro.symbolablibrary.R.string.please_rate_us_we_need_your_feedback)
        val title = activity.getString(R.string.rate)
        val rateLabel = activity.getString(R.string.rate)
        val laterLabel = activity.getString(R.string.later)
        val cancelLabel = activity.getString(R.string.cancel)
    }
}
