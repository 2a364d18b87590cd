package com.dralaro.graphingcalculator.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.annotation.Nullable
import app.install.ActivityUtils
import app.listing.InformationListAdapter
import app.accountsettings.ActivityRefresher
import app.listing.UrlLauncher
import app.tasks.TaskRunner
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.activities.MainActivity
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.activities.settings.SettingsHeaderView
import com.dralaro.symbolablibrary.ui.fragments.IAvatarViewHost
import com.dralaro.symbolablibrary.ui.fragments.MainAppFragment
import com.dralaro.symbolablibrary.ui.views.Server
import java.util.Locale

/**
 * Settings/account page; mListener must be set in onAttach before onCreateView uses it.
 */
class InformationPageFragment: MainAppFragment() {
    internal lateinit var settingsHeaderView: SettingsHeaderView

    private lateinit var accountListView: ListView
    private lateinit var header : View
    private lateinit var headerNameLabel: TextView
    private lateinit var mListener: UrlLauncher
    internal lateinit var accountAdapter: InformationListAdapter
    private val userInfoChangedListener = ActivityRefresher(this)

    @Nullable
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View?
    {
        val args = (arguments ?: Bundle())
        // A missing arguments bundle falls back to an empty one, so the flag defaults to
        // DEFAULT_FLAG != 0, which is false.
        val includeFeedbackAction = args.getBoolean(INCLUDE_FEEDBACK_ACTION_PARAM, DEFAULT_FLAG != 0)

        val inflatedView =  inflater.inflate(R.layout.fragment_information_page, container, false)

        header = inflatedView.findViewById<View>(R.id.settings_header)!!
        headerNameLabel = inflatedView.findViewById<TextView>(R.id.header_name)!!

        val versionLabel = inflatedView.findViewById<TextView>(R.id.information_page_app_version)
        val proLabelView = inflatedView.findViewById<ImageView>(R.id.pro_label)
        // The host is fixed to Production, so only its url decides which branch below runs.
        val host = Server.Production
        // The pro label is shown and no server suffix is added only for the production server's
        // own address (not when the "server.url" setting replaces it)
        val backendServer = if (host.url.equals(
                "https://${host.address}",
                ignoreCase = true
            )) "".also {
            proLabelView.visibility = View.VISIBLE
        } else " (${host.name}".plus(")")
        versionLabel.text = String.format(
            Locale.US,
            "Dralaro Graphing Calculator v%s (%s)%s",
            GraphingCalculatorApp.instance.appVersion,
            GraphingCalculatorApp.instance.appBuild,
            backendServer
        )

        accountListView = inflatedView.findViewById<ListView>(R.id.information_list)!!

        this.accountAdapter = InformationListAdapter(
            requireActivity(),
            mListener,
            GraphingCalculatorApp.instance
        )

        // onReady runs here and again at the end of onCreateView through this.onReady().
        this.accountAdapter.onReady()

        // 2. Bind an adapter to the list view
        accountListView.adapter = this.accountAdapter

        // The observer is added on every onCreateView, after the earlier registration is removed,
        // so onDestroy's one removal leaves none.
        GraphingCalculatorApp.instance.eventListener.removeObserver(userInfoChangedListener)
        GraphingCalculatorApp.instance.eventListener.addObserver("UserInfoChangedNotification", userInfoChangedListener)

        // settingsHeaderView is built only when a context exists; onReady reads it, so it must be
        // set before onReady runs.
        context?.apply {
            settingsHeaderView = SettingsHeaderView(
                GraphingCalculatorApp.instance, mListener, accountListView, header, headerNameLabel, childFragmentManager, this)
        }

        onReady()
        return inflatedView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement IAvatarViewHost and also be a MainActivity, or the cast and !!
        // throw.
        if (activity is IAvatarViewHost) {
            val hostActivity = activity
            mListener = (hostActivity as MainActivity?)!!.solutionController
        } else {
            // Failing at attach time makes a wrong host fail at once instead of when mListener is
            // first used.
            throw RuntimeException(activity.toString() + " must implement " + IAvatarViewHost::class.java)
        }
    }

    override fun onDestroy() {
        (activity?.application as ApplicationBase).eventListener.removeObserver(userInfoChangedListener)
        super.onDestroy()
    }

    override val isReady: Boolean = false
    override fun applyState(animated: Boolean) {
        GraphingCalculatorApp.instance.theme
    }
    override fun onReady() {
        accountAdapter.onReady()
        // Stops when the activity is gone; the header update (TaskRunner 2) is posted to the UI
        // thread.
        val activity = ActivityUtils.findActivity(this) ?: return
        activity.runOnUiThread(TaskRunner(2, this))
    }

    companion object {
        const val DEFAULT_FLAG = 0
        const val INCLUDE_FEEDBACK_ACTION_PARAM = "include_feedback_action"
    }
}
