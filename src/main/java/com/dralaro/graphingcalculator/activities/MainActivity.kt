/*
 * Runs the main tabbed screen, where a ViewPager fed by MainPagerAdapter is linked to a TabLayout
 * with four labelled tabs whose icons are tinted. onCreate discards restored fragments and builds
 * the pager and tabs. It then uses stored preferences and remote date strings to decide whether to
 * show ConfirmFragment or to update the stored confirmPolicyDate. Calls from other components
 * (updateFunctions, updateTopic, setTabsDismissed) are run on the UI thread through runnables that
 * are given this activity. Intent extras are read on every resume and when the pager reports
 * ready, and activity results go to every fragment except HomeFragment, plus HomeFragment's
 * children.
 */
package com.dralaro.graphingcalculator.activities

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Display
import android.view.LayoutInflater
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import app.AppContextProvider
import com.google.android.material.tabs.TabLayout
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.graphingcalculator.model.CurrentlyDisplayedGraph
import com.dralaro.graphingcalculator.model.DismissTabs
import com.dralaro.graphingcalculator.model.ICanDismissKeyboard
import com.dralaro.graphingcalculator.model.UpdateGraphForExample
import com.dralaro.symbolablibrary.models.Persistence
import com.dralaro.symbolablibrary.networking.LogActivityTypes
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.activities.ConfirmFragment
import com.dralaro.symbolablibrary.utils.LanguageSensitiveActivity
import app.crop.CropUtils.Companion.tintDrawable
import kotlin.LazyThreadSafetyMode
import app.listing.UrlLauncher
import logging.CrashlyticsLogger
import com.dralaro.symbolablibrary.ui.fragments.IAvatarViewHost
import app.tasks.BackHandler
import app.tasks.DispatchRunnable
import app.tasks.InformationPageActionHandler
import app.tasks.MainPagerAdapter
import app.tasks.MainTabSelectionListener
import app.tasks.UiActionRunnable
import app.tasks.ViewActionRunnable
import analytics.AnalyticsTracker
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class MainActivity :
    LanguageSensitiveActivity(),
    DismissTabs,
    ICanDismissKeyboard,
    UpdateGraphForExample,
    IAvatarViewHost {

    /**
     * Built on first access, which happens in onCreate's policy block, so it is never created for
     * an activity that has not started.
     */
    private val persistence by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { Persistence(this) }
    /**
     * Built at field initialisation, before onCreate, with this activity and the app instance.
     */
    val solutionController = UrlLauncher(this, GraphingCalculatorApp.instance, InformationPageActionHandler(this))

    /**
     * Assigned in onCreate, so setTabsDismissed, updateFunctions and updateTopic throw if they are
     * called earlier.
     */
    private lateinit var activity: MainActivity
    lateinit var viewPager: ViewPager
    lateinit var tabLayout: TabLayout
    /**
     * Null until onCreate, which is why handleIntentExtras reads it with a safe call.
     */
    var pagerAdapter: MainPagerAdapter? = null

    companion object {
        const val defaultValue = 0
    }

    /**
     * runOnUiThread runs the runnable at once on the UI thread and posts it from any other thread.
     */
    override fun setTabsDismissed(value: Boolean) = activity.runOnUiThread(ViewActionRunnable(this, value, 1))

    override fun avatarSelected(isEdit: Boolean) {
        // Index 3 is the account tab labelled in onCreate.
        viewPager.currentItem = 3
        // Logging happens only for an application implementing AppContextProvider, and the cast
        // below requires it to also be an ApplicationBase.
        val provider = application as? AppContextProvider
        if (provider != null) {
            (provider as ApplicationBase).networkClient.logActivity(
                LogActivityTypes.Registration,
                "ToolbarAvatarClicked")
        }
    }

    override fun dismissKeyboard() {
        val view = currentFocus
        if (view != null) {
            // Without a focused view there is no window token, so nothing is hidden; the flag 0
            // requests no special hide behaviour.
            val imm: InputMethodManager? = applicationContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    override fun updateFunctions(functions: String) {
        // The !! throws if called before setContentView has inflated the layout.
        val tabs = findViewById<TabLayout>(R.id.groupings)!!
        activity.runOnUiThread(UiActionRunnable(tabs, this, functions))
    }

    override fun updateTopic(functions: String) {
        val tabs = findViewById<TabLayout>(R.id.groupings)!!
        activity.runOnUiThread(DispatchRunnable(tabs, this, functions, 1))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The fragment list is read once, after super has dispatched the result.
        val fragments = supportFragmentManager.fragments
        // HomeFragment is skipped; its keypad, a child, gets the results of its popups below.
        for (fragment in fragments) {
            if (fragment !is HomeFragment) {
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }
        // The matrix and set/logic popups answer to request codes based on HomeFragment's hash.
        fragments.filterIsInstance<HomeFragment>().flatMap { it.childFragmentManager.fragments }
            .forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    /**
     * Both colours are 0 until onCreate reads them, and refreshTabs uses whatever is stored here.
     */
    var selectedTabColor = 0
    var unselectedTabColor = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Drop fragments restored from a previous instance
        for (f in supportFragmentManager.fragments) {
            // Each removal is its own committed transaction, which the FragmentManager runs later.
            if (f != null) supportFragmentManager.beginTransaction().remove(f).commit()
        }
        activity = this
        CurrentlyDisplayedGraph(GraphingCalculatorApp.instance)
        setContentView(R.layout.activity_main)

        //region Main height
        val metrics = resources.displayMetrics
        val Vdensity = metrics.density
        var height = 0
        var width = 0
        // API 30 and above read the metrics of a default-display context, while older APIs use the
        // deprecated Display.getSize.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val display = (getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).getDisplay(Display.DEFAULT_DISPLAY)!!
            val dm = createDisplayContext(display)
            width = dm.resources.displayMetrics.widthPixels
            height = dm.resources.displayMetrics.heightPixels
        } else {
            val size = Point()
            @Suppress("DEPRECATION")
            val display = windowManager.defaultDisplay
            display.getSize(size)
            width = size.x
            height = size.y
        }


        //endregion

        tabLayout = findViewById(R.id.groupings)!!
        viewPager =  findViewById(R.id.viewpager)!!
        pagerAdapter = MainPagerAdapter(supportFragmentManager, this)
        viewPager.adapter = pagerAdapter
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        // If the adapter supplies the four pages labelled below, a limit of 5 keeps every page
        // alive while switching tabs.
        viewPager.offscreenPageLimit = 5
        // setupWithViewPager rebuilds the tabs from the adapter, so icons and text must be set
        // after this call.
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.getTabAt(0)?.setIcon(R.drawable.fx)
        tabLayout.getTabAt(0)?.setText(R.string.function)
        tabLayout.getTabAt(1)?.setIcon(R.drawable.cursionicon)
        tabLayout.getTabAt(1)?.setText(R.string.topics)
        tabLayout.getTabAt(2)?.setIcon(R.drawable.filters)
        tabLayout.getTabAt(2)?.setText(R.string.filters)
        tabLayout.getTabAt(3)?.setIcon(R.drawable.usericon)
        tabLayout.getTabAt(3)?.setText(R.string.account)

        //region Tabs setup
        for (tab in (0 until tabLayout.tabCount).map { tabLayout.getTabAt(it) }) {
            if (tab == null) continue
            // The tab must already be attached to the TabLayout, or the !! on parent throws.
            tab.customView = LayoutInflater.from(tab.parent!!.context)
                .inflate(R.layout.mytab, tab.parent, false)
        }

        //endregion

        //region Tabs Tabbed theme
        selectedTabColor  = ContextCompat.getColor(this, R.color.colorPrimary)
        unselectedTabColor = ContextCompat.getColor(this, R.color.theme_text_color)
        for (i in 0 until tabLayout.tabCount) {
            // Every icon starts unselected, and tab 0 is then marked selected because the pager
            // opens on page 0.
            val drawable = tabLayout.getTabAt(i)?.icon ?: continue
            drawable.tintDrawable(unselectedTabColor)
        }

        tabLayout.getTabAt(0)?.icon?.tintDrawable(selectedTabColor)

        tabLayout.addOnTabSelectedListener(MainTabSelectionListener(this))
        //endregion

        //region Confirm Policy handling
        run {
            // return@run leaves only this block, so the back handler below is still registered.
            val provider = application as? AppContextProvider ?: return@run

            // The first branch runs only when the "newInstallation" preference is true; it
            // defaults to false.
            val userRegistered  = persistence.getBooleanPreference("newInstallation", false)
            val lastName = persistence.getStringPreference("lastName")
            // The lazy delegate reads the stored date only when the second branch first needs it.
            val confirmPolicyDate  by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { persistence.getDatePreference("confirmPolicyDate")  }

            if (userRegistered) {
                val FBString = (provider as ApplicationBase).analyticsTracker.getString("user_notification_confirm_time_stamp")
                if (FBString.isNotEmpty()) {
                    var FBDate : Date? = null
                    // Parsing is day-first and uses Locale.US, so the result does not depend on
                    // the device locale.
                    val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.US)
                    try {
                        FBDate = sdf.parse(FBString)
                    } catch (e: ParseException)
                    {
                        Log.e("validateConfirm","cannot parse Firebase.user_notification_confirm_time_stamp")
                    }
                    // A timestamp that cannot be parsed counts the same as a past one: if the user
                    // is not confirmed, now is stored as confirmPolicyDate.
                    if ((FBDate == null || FBDate <= Calendar.getInstance().time) && !CrashlyticsLogger.isConfirmed(provider)) {
                        persistence.setDatePreference("confirmPolicyDate", Calendar.getInstance().time)
                    }
                }
            } else {
                // Without a stored confirmation, show the confirm screen while the notice is active
                if (confirmPolicyDate == null) {
                    val base = provider as ApplicationBase
                    val FBString = base.analyticsTracker.getString("user_notification_confirm_time_stamp")
                    // Both strings are parsed in one try block. If the first fails, the second is
                    // never parsed, and both dates stay null.
                    val FBExpiration = base.analyticsTracker.getString("user_notification_confirm_expiration")

                    if (FBString.isNotEmpty()) {
                        var FBDate : Date? = null
                        var FBExpiringDate : Date? = null
                        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.US)
                        try {
                            FBDate = sdf.parse(FBString)
                            FBExpiringDate = sdf.parse(FBExpiration)
                        }catch (e: ParseException){
                            Log.e("validateConfirm","cannot parse Firebase.user_notification_confirm_time_stamp")
                        }
                        // Both bounds are strict: the notice is shown only when the timestamp is
                        // before now and the expiration is after now.
                        if (FBDate != null && FBDate < Calendar.getInstance().time &&
                            FBExpiringDate != null && FBExpiringDate > Calendar.getInstance().time  ){
                            // The named back-stack entry lets onPause pop this fragment by name,
                            // and return@run skips the cleanup below.
                            supportFragmentManager.beginTransaction().add(R.id.fragment_view_container, ConfirmFragment()).addToBackStack("ConfirmFragment").commit()
                            return@run
                        }
                    }
                }


                // Reached only when no date was stored or no notice was shown. A stored date is
                // cleared once the user is confirmed.
                if (confirmPolicyDate != null) {
                    val confirmed = CrashlyticsLogger.isConfirmed(provider)
                    if (confirmed){
                        // if is confirmed we remove confirmation part
                        persistence.setDatePreference("confirmPolicyDate", null)
                    }
                }
            }
        }
        //endregion


        onBackPressedDispatcher.addCallback(this, BackHandler(this, 0))
    }

    /** The pager has shown its first page: hand it the intent's extras. */
    fun onPagerReady() = handleIntentExtras()

    /** Tints each tab's icon as selected or not. */
    fun refreshTabs() {
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i) ?: continue
            // The tab's own isSelected state picks the colour, so this matches whichever tab is
            // current.
            tab.icon?.tintDrawable(if (tab.isSelected) selectedTabColor else unselectedTabColor)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the intent lets the onResume that follows read the new extras in
        // handleIntentExtras.
        setIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        // Pops ConfirmFragment and everything above it, and does nothing if it is absent; onResume
        // does not add it back.
        supportFragmentManager.popBackStack("ConfirmFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    override fun onResume() {
        super.onResume()
        handleIntentExtras()
    }

    private fun handleIntentExtras() {
        // Captured before any tab switch, so onReady below goes to the tab that was current on
        // entry.
        val f = pagerAdapter?.currentTab
        val i = intent
        val fn = i?.getStringExtra("FUNCTIONS")
        // A FUNCTIONS extra moves the user to tab 0 unless HomeFragment is already current. The
        // extra is not removed, so each resume with the same intent sees it again.
        if (f !is HomeFragment && fn != null) {
            findViewById<TabLayout>(R.id.groupings)!!.getTabAt(0)?.select()
        }
        if (f != null && f.attached) f.onReady()
    }
}
