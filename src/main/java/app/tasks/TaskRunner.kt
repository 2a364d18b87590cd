package app.tasks

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.os.Trace
import android.view.View
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import com.appsflyer.AFLogger
import com.facebook.GraphRequest
import com.facebook.appevents.AppEventQueue
import com.facebook.appevents.FlushReason
import com.facebook.appevents.UserDataStore
import com.facebook.appevents.cloudbridge.AppEventsConversionsAPITransformerWebRequests
import com.facebook.appevents.codeless.CodelessMatcher
import com.facebook.bolts.CancellationTokenSource
import com.facebook.bolts.Task
import com.facebook.bolts.TaskCompletionSource
import com.facebook.internal.FacebookWebFallbackDialog
import com.facebook.internal.FetchedAppGateKeepersManager
import com.facebook.internal.FetchedAppSettingsManager
import com.facebook.internal.FileLruCache
import com.facebook.login.DeviceAuthDialog
import com.facebook.login.widget.ToolTipPopup
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.motion.MaterialBackOrchestrator
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.installations.FirebaseInstallations
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.fragments.InformationPageFragment
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.models.UserAccountModel
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.activities.settings.AccountDetailsActivity
import com.dralaro.symbolablibrary.ui.activities.settings.ManageSubscriptionsActivity
import com.dralaro.symbolablibrary.ui.fragments.AvatarViewFragment
import com.dralaro.symbolablibrary.utils.DralaroBitmapFactory
import app.AppContextProvider
import app.accountsettings.ActivityRefresher
import app.graph.GraphMenuAction
import app.graph.GraphMenuOwner
import app.install.ActivityUtils
import app.listing.InformationItem
import callbacks.MultiCallback
import app.logging.CrashlyticsLogger
import java.io.File
import java.nio.MappedByteBuffer

/**
 * Runs one of several unrelated jobs chosen by kind; target must be the exact type that branch
 * casts to, or run() throws ClassCastException.
 */
class TaskRunner(
    val kind: Int,
    val target: Any,
) : Runnable {

    /**
     * Every branch casts target unchecked, so a kind paired with the wrong target fails here
     * rather than at construction.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val e = target as MainActivityRefresher
                GraphingCalculatorApp.getInstance().getUserAccountModel().refresh()
                // The refresh is requested before the fragment updates, and the weak reference
                // makes this a no-op once the activity has been collected.
                e.activityRef.get()?.pagerAdapter?.informationPageFragment?.refreshAccountInfo()
            }
            1 -> {
                val e = target as GraphMenuOwner
                val resources = e.context.resources
                val list = ArrayList<InformationItem>()
                val string1 = resources.getString(2131886285)
                // Menu order is fixed by insertion order, and each GraphMenuAction index (0 to 8)
                // must match the row it is attached to.
                list.add(InformationItem(string1, "", "CHANGE_PASSWORD", GraphMenuAction(e, 0)))
                val string2 = resources.getString(2131886181)
                list.add(InformationItem(string2, "", "ACCOUNT_MANAGEMENT", GraphMenuAction(e, 1)))
                val string3 = resources.getString(2131886845)
                list.add(InformationItem(string3, "", "SETTINGS", GraphMenuAction(e, 2)))
                val string4 = resources.getString(2131886882)
                val string5 = resources.getString(2131886881)
                list.add(InformationItem(string4, string5, "RATE", GraphMenuAction(e, 3)))
                val string6 = resources.getString(2131886360)
                list.add(InformationItem(string6, "", "CONTACT_US", GraphMenuAction(e, 4)))
                val string7 = resources.getString(2131886128)
                list.add(InformationItem(string7, "", "PRIVACY POLICY", GraphMenuAction(e, 5)))
                val string8 = resources.getString(2131886142)
                list.add(InformationItem(string8, "", "TERMS OF USE", GraphMenuAction(e, 6)))
                val string9 = resources.getString(2131886796)
                list.add(InformationItem(string9, "", "LICENSES", GraphMenuAction(e, 7)))
                // The log-out row is added only when the account model reports a logged-in user,
                // so the list has eight or nine entries.
                if (((e.application as ApplicationBase).getUserAccountModel() as UserAccountModel).isLoggedIn()) {
                    val string10 = resources.getString(2131886593)
                    list.add(InformationItem(string10, "", "LOG_OUT", GraphMenuAction(e, 8), true))
                }
                // The whole list is replaced in one assignment, so readers never see a partly
                // built menu.
                e.items = list
            }
            2 -> {
                val i = InformationPageFragment.DEFAULT_FLAG
                val e = target as InformationPageFragment
                e.accountAdapter.notifyDataSetChanged()
                val view = e.settingsHeaderView
                // A header that is missing or detached from a context is skipped, leaving only the
                // adapter refresh.
                if (view != null) {
                    val context: Context? = view.context
                    if (context != null) {
                        view.optionalBadge.visibility = View.GONE
                        view.optionalLabel.visibility = View.GONE
                        val base = view.app as ApplicationBase
                        val loggedIn = (base.getUserAccountModel() as UserAccountModel).isLoggedIn()
                        val actionButton = view.actionButton
                        val nameView = view.nameView
                        val emailView = view.emailView
                        val memberSinceView = view.memberSinceView
                        if (loggedIn) {
                            val data = (base.getUserAccountModel() as UserAccountModel).getUserData()
                            // When logged in but no user data is loaded, the header fields keep
                            // whatever they showed before.
                            if (data != null) {
                                val fullName = "${data.firstName} ${data.lastName}"
                                view.titleView.text = fullName
                                nameView.text = fullName
                                nameView.visibility = View.VISIBLE
                                memberSinceView.visibility = View.VISIBLE
                                actionButton.setText(R.string.edit_profile)
                                val email = data.email
                                // A null email still takes the else branch and makes the view
                                // visible with null text; only a non-null blank email hides it.
                                if (email != null && email.isBlank()) {
                                    emailView.visibility = View.GONE
                                } else {
                                    emailView.text = data.email
                                    emailView.visibility = View.VISIBLE
                                }
                                val createdAt = data.createdAt
                                if (createdAt != null) {
                                    memberSinceView.text =
                                        context.getString(R.string.since, view.dateFormat.format(createdAt))
                                    memberSinceView.visibility = View.VISIBLE
                                } else {
                                    memberSinceView.visibility = View.GONE
                                }
                            }
                        } else {
                            nameView.visibility = View.GONE
                            emailView.visibility = View.GONE
                            memberSinceView.visibility = View.GONE
                            actionButton.setText(R.string.sign_in)
                        }
                    }
                }
            }
            3 -> (target as ComponentActivity).invalidateMenu()
            4 -> {
                val e = target as androidx.activity.l_2
                e.e?.let {
                    it.run()
                    e.e = null
                }
            }
            5 -> androidx.activity.m_2.a(target as androidx.activity.m_2)
            6 -> {
                val e = target as androidx.emoji2.text.n
                // If no callback is registered under the lock, the font fetch is skipped entirely.
                synchronized(e.d) {
                    if (e.h == null) {
                        return
                    }
                }
                try {
                    val fontInfo = e.d()
                    val resultCode = fontInfo.e
                    // A result code of 2 enters and leaves the lock without work, then still falls
                    // through to the non-zero check and throws.
                    if (resultCode == 2) {
                        synchronized(e.d) {}
                    }
                    // Any non-zero result code goes to the catch block, which reports the failure
                    // to the callback.
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }
                    val repo: F.h_2
                    try {
                        // The sections are nested, so each endSection in the finally blocks closes
                        // the innermost open section even when an exception escapes.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val context: Context = e.a_4
                        val typeface: Typeface? = M.i_2.a.j(context, arrayOf(fontInfo), 0)
                        val buffer: MappedByteBuffer? = a.a_2.M(e.a_4, fontInfo.a)
                        // Both the typeface and the mapped buffer are required; if either is
                        // missing, a failure is reported instead of a partial repository.
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            val metadata = a.a_2.V(buffer)
                            repo = F.h_2(typeface, metadata)
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    // The callback is read again under the lock because it may have been cleared
                    // while fonts were loading; b() runs on both success and failure paths.
                    synchronized(e.d) {
                        e.h?.O(repo)
                    }
                    e.b()
                } catch (error: Throwable) {
                    synchronized(e.d) {
                        e.h?.N(error)
                    }
                    e.b()
                }
            }
            7 -> {
                val e = target as androidx.lifecycle.E_2
                val resumedCount = e.e
                val w = e.w
                // A zero counter marks the pause as dispatched. The stop check below needs both d
                // at zero and that mark, so a stop never comes before a pause.
                if (resumedCount == 0) {
                    e.i = true
                    w.e(Lifecycle.Event.ON_PAUSE)
                }
                if (e.d == 0 && e.i) {
                    w.e(Lifecycle.Event.ON_STOP)
                    e.n = true
                }
            }
            8 -> {
                val companion = AccountDetailsActivity.Companion
                val e = target as AccountDetailsActivity
                e.updateProgress.visibility = View.GONE
                ActivityUtils.showMessage(e, e.getString(R.string.avatar_failed_update))
            }
            9 -> {
                val e = target as ActivityRefresher
                e.activityRef.get()?.refreshContent()
            }
            10 -> (target as ManageSubscriptionsActivity).updateSubscriptionViews()
            11 -> AFLogger.a(target as Function1<Any, Unit>)
            12 -> AppEventQueue.c(target as FlushReason)
            13 -> UserDataStore.b(target as Bundle)
            14 -> AppEventsConversionsAPITransformerWebRequests.a(target as GraphRequest)
            15 -> CodelessMatcher.a(target as CodelessMatcher)
            16 -> CancellationTokenSource.a(target as CancellationTokenSource)
            17 -> Task.Companion.g(target as TaskCompletionSource<Any?>)
            18 -> FacebookWebFallbackDialog.d(target as FacebookWebFallbackDialog)
            19 -> FetchedAppGateKeepersManager.a(target as FetchedAppGateKeepersManager.Callback)
            20 -> FetchedAppSettingsManager.c(target as FetchedAppSettingsManager.FetchedAppSettingsCallback)
            21 -> FileLruCache.b(target as Array<File>)
            22 -> FileLruCache.a(target as FileLruCache)
            23 -> DeviceAuthDialog.y(target as DeviceAuthDialog)
            24 -> ToolTipPopup.b(target as ToolTipPopup)
            25 -> {
                val e = target as WorkInitializer
                // The callback is built with kind 8 and this initializer, then handed to e.d.
                val callback = MultiCallback(8, e)
                e.d.a(callback)
            }
            26 -> (target as CarouselLayoutManager).Z0()
            27 -> (target as MaterialBackOrchestrator).a(true)
            28 -> {
                // FirebaseInstallations.m is read but never used before b(false) runs.
                val lock = FirebaseInstallations.m
                (target as FirebaseInstallations).b(false)
            }
            else -> {
                val companion = AvatarViewFragment.Companion
                val e = target as AvatarViewFragment
                // All three avatar views are hidden first, so exactly one of them is shown again,
                // or none if the code returns early.
                e.stockContainer.visibility = View.GONE
                e.stockImage.visibility = View.GONE
                e.bitmapImage.visibility = View.GONE
                val activity = ActivityUtils.findActivity(e)
                val application = activity?.application
                (application as? AppContextProvider)?.let { appContextProvider ->
                    val userData =
                        ((appContextProvider as ApplicationBase).getUserAccountModel() as UserAccountModel).getUserData()
                    // A stored Base64 image takes priority over the stock avatar choice.
                    val encodedImageString = userData?.avatarBase64
                    if (encodedImageString != null) {
                        try {
                            val bitmap = DralaroBitmapFactory.fromBase64(encodedImageString)
                            val b = N.g(e.resources, bitmap)
                            b.k = true
                            b.j = true
                            val shader = b.e
                            val paint = b.d
                            // Setting the corner radius to half the shorter side makes the
                            // drawable render as a circle, for example 40 for an 80 by 120 bitmap.
                            b.g = (Math.min(b.m, b.l) / 2).toFloat()
                            paint.setShader(shader)
                            b.invalidateSelf()
                            e.bitmapImage.setImageDrawable(b)
                            e.bitmapImage.visibility = View.VISIBLE
                            // A successful decode returns here, so the stock avatar below is never
                            // shown over it.
                            return
                        } catch (npe: NullPointerException) {
                            CrashlyticsLogger.log(
                                FirebaseCrashlytics.getInstance(),
                                4,
                                "AvatarView",
                                "got NPE on reading image: ${npe.message}"
                            )
                        }
                    }

                    // Without user data, the first monochrome stock avatar is used.
                    val avatarResource = if (userData != null) {
                        val avatarStockChoice = userData.avatarStockChoice
                        val avatarResources = e.avatarResources
                        // An out-of-range stock index is logged and leaves every avatar view
                        // hidden rather than throwing.
                        if (avatarStockChoice !in avatarResources.indices) {
                            CrashlyticsLogger.log(
                                FirebaseCrashlytics.getInstance(),
                                4,
                                "AvatarView",
                                "User avatar choice out of range: $avatarStockChoice"
                            )
                            return
                        }
                        avatarResources[avatarStockChoice]
                    } else {
                        R.drawable.avatar_1_monochrome
                    }

                    e.stockImage.setImageResource(avatarResource)
                    e.stockImage.visibility = View.VISIBLE
                    e.stockContainer.visibility = View.VISIBLE
                }
            }
        }
    }
}
