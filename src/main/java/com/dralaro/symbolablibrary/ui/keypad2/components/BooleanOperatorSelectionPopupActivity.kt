/*
 * Shows a boolean-operator keypad as a popup activity that fades its backdrop and content in over
 * 100 ms when created. Tapping the background, the close button or back all call fadeOut, which
 * fades the same two views to transparent and then finishes the activity. Both animations write
 * one shared alpha to animationBackground and contentContainer, so the two views always fade
 * together. fadeOut starts from the container's current alpha, so it can take over partway through
 * the fade-in.
 */
package com.dralaro.symbolablibrary.ui.keypad2.components

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.ui.keypad2.panels.BooleanAlgebraKeypad
import com.dralaro.symbolablibrary.utils.LanguageSensitiveActivity
import keypad.KeyPressHandler

class BooleanOperatorSelectionPopupActivity : LanguageSensitiveActivity() {

    lateinit var contentContainer: View
    lateinit var animationBackground: View
    lateinit var booleanPanel: BooleanAlgebraKeypad

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_keypad2_boolean_operator_selection_popup)

        booleanPanel = findViewById<BooleanAlgebraKeypad>(R.id.boolean_panel).apply {
            // Key presses on the panel go to a handler built with this activity as its context.
            keyPressListener = KeyPressHandler(this@BooleanOperatorSelectionPopupActivity)
        }
        findViewById<View>(R.id.background).setOnClickListener {
            fadeOut()
        }

        this.animationBackground = findViewById<View>(R.id.animation_background)
        this.contentContainer = findViewById<View>(R.id.content_container)
        findViewById<ImageView>(R.id.btn_close_dialog).setOnClickListener {
            fadeOut()
        }
        // Clearing both window transitions leaves the alpha animators as the only visible entry
        // and exit effect.
        window.enterTransition = null
        window.exitTransition = null

        val alphaAnimation = ValueAnimator.ofFloat(0f, 1f)
        // Fade the popup in
        alphaAnimation.addUpdateListener { animation ->
            val alpha = animation.animatedValue as Float
            animationBackground.alpha = alpha
            contentContainer.alpha = alpha
        }
        alphaAnimation.interpolator = AccelerateDecelerateInterpolator()
        alphaAnimation.duration = 100
        alphaAnimation.start()

        // Back is intercepted so it fades out rather than closing at once; the callback is tied to
        // this activity's lifecycle.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                fadeOut()
            }
        })

    }

    fun fadeOut() {
        // Starting from the current alpha avoids a jump if the fade-in is still running, e.g.
        // dismissing at alpha 0.4 fades from 0.4 down to 0.
        val alphaAnimation = ValueAnimator.ofFloat(contentContainer.alpha, 0f)
        alphaAnimation.addUpdateListener { animation ->
            val alpha = animation.animatedValue as Float
            animationBackground.alpha = alpha
            contentContainer.alpha = alpha
        }
        // Close the popup once the fade-out has finished
        alphaAnimation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                finish()
            }
        })
        alphaAnimation.interpolator = AccelerateDecelerateInterpolator()
        // Duration scales with the remaining opacity: full opacity gives 100 ms and alpha 0.4
        // gives 40 ms, so the fade-out keeps the same speed as the fade-in.
        alphaAnimation.duration = (contentContainer.alpha * 100).toLong()
        alphaAnimation.start()
    }

    companion object
}
