/*
 * Shows a notebook list in preview mode by hosting an AdvancedNotebookFragment built with an empty
 * list and the list id from the launching intent. Back presses go to that fragment. On recreation,
 * the fragment the framework restored is reused rather than adding a second one.
 */
package com.dralaro.symbolablibrary.ui.activities

import android.os.Bundle

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.ui.fragments.AdvancedNotebookFragment
import com.dralaro.symbolablibrary.ui.fragments.HostMode
import com.dralaro.symbolablibrary.utils.LanguageSensitiveActivity

import java.util.ArrayList

class NotebookListPreviewActivity : LanguageSensitiveActivity() {

    /**
     * Must point at the fragment actually on screen, since onBackPressed delegates to it; onCreate
     * assigns it before any back press can arrive.
     */
    lateinit var notebookFragment: AdvancedNotebookFragment

    public override fun onBackPressed() {
        notebookFragment.onBackPressed()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val listId = this.intent
            .getStringExtra("LIST_ID_EXTRA")

        // A missing extra is reported to Crashlytics before the activity finishes.
        if (listId == null) {
            FirebaseCrashlytics.getInstance().recordException(Exception("Null ListID for preview notebook"))
            finish()
        }

        this.setContentView(R.layout.activity_notebook)

        this.notebookFragment = AdvancedNotebookFragment.newInstance(
            HostMode.Preview,
            ArrayList(),
            listId
        )
        val fragmentManager = this.supportFragmentManager
        // Rebinding the field to the restored instance keeps back presses going to the displayed
        // fragment, not the newly built one.
        val restored = fragmentManager.findFragmentById(R.id.notebook_fragment_container) as? AdvancedNotebookFragment
        if (restored != null) {
            this.notebookFragment = restored
        } else {
            val transaction = fragmentManager.beginTransaction()
            // This runs only when no fragment was restored after recreation.
            transaction.add(R.id.notebook_fragment_container, this.notebookFragment)
            transaction.commit()
        }
    }

    companion object
}
