/*
 * Base activity that runs the LanguageSensitiveActivity setup and then fixes the orientation. The
 * orientation is set regardless of device size.
 */
package com.dralaro.symbolablibrary.ui.activities

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import com.dralaro.symbolablibrary.utils.LanguageSensitiveActivity

abstract class LandscapeOnlyOnLargeDevicesActivity : LanguageSensitiveActivity() {
    /**
     * The suppression covers requesting a fixed orientation from code.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All sub-classes are locked to portrait
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}
