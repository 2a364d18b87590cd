/*
 * Bolts continuation that, once the price task ends, re-evaluates the subscription panel of the
 * weakly held LoginActivity. It does nothing if that activity is gone.
 */
package com.dralaro.symbolablibrary.ui.activities

import android.view.View

import com.dralaro.symbolablibrary.R

import java.lang.ref.WeakReference

import bolts.Continuation
import bolts.Task

class SubscriptionPanelUpdater<TTaskResult, TContinuationResult>(val reference: WeakReference<LoginActivity>) :
    Continuation<TTaskResult, Unit?> {
    override fun then(it: Task<TTaskResult>): Unit? {
        // Returns null when the activity has been garbage-collected.
        val activity = reference.get()?: return null
        val subscriptionPanel = activity.findViewById<View>(R.id.subscription_panel)
        subscriptionPanel?.apply {


            // The panel shows only when subscriptions are enabled and historyIds is non-empty;
            // otherwise it is hidden.
            if (activity.app.subscriptionSettings.shouldShowSubscription()) {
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
