package com.dralaro.symbolablibrary.ui.activities

import android.view.View

import com.dralaro.symbolablibrary.R

import java.lang.ref.WeakReference

import r.e
import r.g

class SubscriptionPanelUpdater<TTaskResult, TContinuationResult>(val reference: WeakReference<LoginActivity>) :
    e {
    /**
     * Returns null when the activity is already collected, so nothing is touched.
     */
    override fun a(it: g): Unit? {
        val activity = reference.get()?: return null
        val subscriptionPanel = activity.findViewById<View>(R.id.subscription_panel)
        subscriptionPanel?.apply {


            if (activity.app.subscriptionSettings.shouldShowSubscription()) {
                // Stays hidden when there are no history ids, even if subscriptions are allowed.
                if(!activity.app.historyIds.isEmpty()) {
                    visibility = View.VISIBLE
                }else{
                    visibility = View.GONE
                }
            } else {
                visibility = View.GONE
            }
        }

        return Unit
    }

}
