/*
 * Implements a letter keypad view that forwards key presses to an IKeyboardController, taken from
 * the context when it implements that interface or set later through setCallback. Every button
 * routes to this view's onClick. A caps flag there relabels the 26 letter buttons and is sent
 * along with each plain key click. When the view is attached, and only if the current language
 * reports an ABC keyboard, six letter keys get long-press handling with a lower- and upper-case
 * accent popup each, stored by button id. A long press shows the popup that matches the caps flag
 * just above the key, and picking a variant dismisses all popups and inserts that key's latex.
 */
package com.dralaro.graphingcalculator.views

import android.app.Activity
import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Build
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.Display
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.PopupWindow
import android.widget.RelativeLayout
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.R
import com.dralaro.symbolablibrary.ui.keypad.AvailableKeyboardType
import com.dralaro.symbolablibrary.ui.keypad.IKeyboardController
import com.dralaro.symbolablibrary.ui.keypad.LongKeyPressDetailViewListener
import com.dralaro.symbolablibrary.ui.keypad.LongPressKeyPopupView
import com.dralaro.symbolablibrary.ui.keypad.Section
import helpers.ButtonLabelHelper
import app.keypad.KeyboardKey
import app.install.LanguageManager

/**
 * Acts as its own click, long-click and popup-selection listener, so all input routing for the
 * keypad runs through onClick, onLongClick and onKeySelected.
 */
class AbcKeyboardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), View.OnClickListener, View.OnLongClickListener,
    LongKeyPressDetailViewListener {
    /**
     * Switches the controller to the Math keyboard when clicked.
     */
    private val mOneTwoThreeBtn: Button
    private val mCapBtn: ImageButton
    private val mDelete: ImageButton
    private val mSpace: Button
    private val mOne: Button
    private val mTwo: Button
    private val mThree: Button
    private val mFour: Button
    private val mFive: Button
    private val mSix: Button
    private val mSeven: Button
    private val mEight: Button
    private val mNine: Button
    private val mZero: Button
    /**
     * Letter buttons; the caps toggle relabels all of them, and mA, mE, mI, mO, mU and mN may also
     * own accent popups.
     */
    private val mA: Button
    private val mB: Button
    private val mC: Button
    private val mD: Button
    private val mE: Button
    private val mF: Button
    private val mG: Button
    private val mH: Button
    private val mI: Button
    private val mJ: Button
    private val mK: Button
    private val mL: Button
    private val mM: Button
    private val mN: Button
    private val mO: Button
    private val mP: Button
    private val mQ: Button
    private val mR: Button
    private val mS: Button
    private val mT: Button
    private val mU: Button
    private val mV: Button
    private val mW: Button
    private val mX: Button
    private val mY: Button
    private val mZ: Button

    lateinit var rootView: ViewGroup
    /**
     * Flipped only by the caps button; it decides which popup map a long press reads and is passed
     * to onKeyClicked with every plain key press.
     */
    private var capsEnabled = false

    /**
     * Both maps are keyed by the button's view id and filled in onAttachedToWindow. They stay
     * empty when the language has no ABC keyboard, and then dismissPopups has nothing to close.
     */
    private val lowerCasePopups = HashMap<Int, PopupWindow>()
    private val upperCasePopups = HashMap<Int, PopupWindow>()

    /**
     * Every use goes through ?., so with no controller a press still dismisses popups and toggles
     * caps but sends nothing out.
     */
    private var callback: IKeyboardController? = null

    init {
        // Inflates the layout into this view itself, so the findViewById calls below search its
        // new children and must come after this line.
        inflate(context, R.layout.abc_keypad_layout, this)

        // Picks up the hosting context as controller when it implements the interface; otherwise
        // callback stays null until setCallback is called.
        if (context is IKeyboardController) {
            callback = context as IKeyboardController
        }

        mOneTwoThreeBtn = findViewById(R.id.button_one_two_three_math_view)
        mCapBtn = findViewById(R.id.caps_btn)
        mDelete = findViewById(R.id.delete_keypad_button)
        mSpace = findViewById(R.id.space_btn)
        mOne = findViewById(R.id.button_1)
        mTwo = findViewById(R.id.button_2)
        mThree = findViewById(R.id.button_3)
        mFour = findViewById(R.id.button_4)
        mFive = findViewById(R.id.button_5)
        mSix = findViewById(R.id.button_6)
        mSeven = findViewById(R.id.button_7)
        mEight = findViewById(R.id.button_8)
        mNine = findViewById(R.id.button_9)
        mZero = findViewById(R.id.button_0)
        mA = findViewById(R.id.button_a)
        mB = findViewById(R.id.button_b)
        mC = findViewById(R.id.button_c)
        mD = findViewById(R.id.button_d)
        mE = findViewById(R.id.button_e)
        mF = findViewById(R.id.button_f)
        mG = findViewById(R.id.button_g)
        mH = findViewById(R.id.button_h)
        mI = findViewById(R.id.button_i)
        mJ = findViewById(R.id.button_j)
        mK = findViewById(R.id.button_k)
        mL = findViewById(R.id.button_l)
        mM = findViewById(R.id.button_m)
        mN = findViewById(R.id.button_n)
        mO = findViewById(R.id.button_o)
        mP = findViewById(R.id.button_p)
        mQ = findViewById(R.id.button_q)
        mR = findViewById(R.id.button_r)
        mS = findViewById(R.id.button_s)
        mT = findViewById(R.id.button_t)
        mU = findViewById(R.id.button_u)
        mV = findViewById(R.id.button_v)
        mW = findViewById(R.id.button_w)
        mX = findViewById(R.id.button_x)
        mY = findViewById(R.id.button_y)
        mZ = findViewById(R.id.button_z)

        // No button is given its own handler; onClick tells them apart by view id.
        mOneTwoThreeBtn.setOnClickListener(this)
        mCapBtn.setOnClickListener(this)
        mDelete.setOnClickListener(this)
        mSpace.setOnClickListener(this)

        mOne.setOnClickListener(this)
        mOne.setOnClickListener(this)
        mTwo.setOnClickListener(this)
        mThree.setOnClickListener(this)
        mFour.setOnClickListener(this)
        mFive.setOnClickListener(this)
        mSix.setOnClickListener(this)
        mSeven.setOnClickListener(this)
        mEight.setOnClickListener(this)
        mNine.setOnClickListener(this)
        mZero.setOnClickListener(this)

        mA.setOnClickListener(this)
        mB.setOnClickListener(this)
        mC.setOnClickListener(this)
        mD.setOnClickListener(this)
        mE.setOnClickListener(this)
        mF.setOnClickListener(this)
        mG.setOnClickListener(this)
        mH.setOnClickListener(this)
        mI.setOnClickListener(this)
        mJ.setOnClickListener(this)
        mK.setOnClickListener(this)
        mL.setOnClickListener(this)
        mM.setOnClickListener(this)
        mN.setOnClickListener(this)
        mO.setOnClickListener(this)
        mP.setOnClickListener(this)
        mQ.setOnClickListener(this)
        mR.setOnClickListener(this)
        mS.setOnClickListener(this)
        mT.setOnClickListener(this)
        mU.setOnClickListener(this)
        mV.setOnClickListener(this)
        mW.setOnClickListener(this)
        mX.setOnClickListener(this)
        mY.setOnClickListener(this)
        mZ.setOnClickListener(this)
    }

    /**
     * Called by a LongPressKeyPopupView when the user picks a variant. It closes every popup
     * before inserting the chosen key's latex, so the popup does not stay over the keypad.
     */
    override fun onKeySelected(key: KeyboardKey) {
        dismissPopups()
        callback?.insertText(key.latex)
    }

    /**
     * Calls dismiss on every popup in both maps, showing or not. Each click and long press calls
     * this first, so at most one popup is up at a time.
     */
    fun dismissPopups() {
        for (k in lowerCasePopups.values) {
            k.dismiss()
        }
        for (k in upperCasePopups.values) {
            k.dismiss()
        }
    }

    /**
     * Popups are built on attach, not in init, because they depend on the app's resolved language.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // In the layout editor preview the app singleton is not used, so only the plain layout is
        // shown there.
        if (isInEditMode) {
            return
        }

        // If the resolved language has no entry in supportedLanguages, or its entry has
        // hasAbcKeyboard false, no long-press listeners or popups are set up at all.
        val lang = GraphingCalculatorApp.instance.language.resolveLanguage()
        val languageInfo = LanguageManager.supportedLanguages[lang]
        if (languageInfo != null && languageInfo.hasAbcKeyboard) {
            mA.setOnLongClickListener(this)
            // Each popup lists the plain letter first and then its accented variants, and reports
            // the chosen key back through onKeySelected. Because this runs on every attach, a
            // re-attached view replaces the entries under the same ids.
            lowerCasePopups[mA.id] = LongPressKeyPopupView.createKeyPopup(
                context,
                listOf(
                    KeyboardKey("a"),
                    KeyboardKey("à"),
                    KeyboardKey("á"),
                    KeyboardKey("â"),
                    KeyboardKey("ä"),
                    KeyboardKey("ã"),
                    KeyboardKey("å")
                ),
                this
            )
            upperCasePopups[mA.id] = LongPressKeyPopupView.createKeyPopup(
                context,
                listOf(
                    KeyboardKey("A"),
                    KeyboardKey("À"),
                    KeyboardKey("Á"),
                    KeyboardKey("Â"),
                    KeyboardKey("Ä"),
                    KeyboardKey("Ã"),
                    KeyboardKey("Å")
                ),
                this
            )

            // Each letter below follows the same pattern: a long-press listener plus matching
            // lower- and upper-case lists of the same length and order.
            mE.setOnLongClickListener(this)
            lowerCasePopups[mE.id] = LongPressKeyPopupView.createKeyPopup(
                context,
                listOf(
                    KeyboardKey("e"),
                    KeyboardKey("è"),
                    KeyboardKey("é"),
                    KeyboardKey("ê"),
                    KeyboardKey("ë"),
                    KeyboardKey("ę")
                ),
                this
            )
            upperCasePopups[mE.id] = LongPressKeyPopupView.createKeyPopup(
                context,
                listOf(
                    KeyboardKey("E"),
                    KeyboardKey("È"),
                    KeyboardKey("É"),
                    KeyboardKey("Ê"),
                    KeyboardKey("Ë"),
                    KeyboardKey("Ę")
                ),
                this
            )

            mI.setOnLongClickListener(this)
            lowerCasePopups[mI.id] = LongPressKeyPopupView.createKeyPopup(
                context,
                listOf(
                    KeyboardKey("i"),
                    KeyboardKey("î"),
                    KeyboardKey("ï"),
                    KeyboardKey("í"),
                    KeyboardKey("ì")
                ),
                this
            )
            upperCasePopups[mI.id] = LongPressKeyPopupView.createKeyPopup(
                context,
                listOf(
                    KeyboardKey("I"),
                    KeyboardKey("Î"),
                    KeyboardKey("Ï"),
                    KeyboardKey("Í"),
                    KeyboardKey("Ì")
                ),
                this
            )

            mO.setOnLongClickListener(this)
            lowerCasePopups[mO.id] = LongPressKeyPopupView.createKeyPopup(
                context,
                listOf(
                    KeyboardKey("o"),
                    KeyboardKey("ô"),
                    KeyboardKey("ö"),
                    KeyboardKey("ò"),
                    KeyboardKey("ó"),
                    KeyboardKey("õ")
                ),
                this
            )
            upperCasePopups[mO.id] = LongPressKeyPopupView.createKeyPopup(
                context,
                listOf(
                    KeyboardKey("O"),
                    KeyboardKey("Ô"),
                    KeyboardKey("Ö"),
                    KeyboardKey("Ò"),
                    KeyboardKey("Ó"),
                    KeyboardKey("Õ")
                ),
                this
            )

            mU.setOnLongClickListener(this)
            lowerCasePopups[mU.id] = LongPressKeyPopupView.createKeyPopup(
                context,
                listOf(
                    KeyboardKey("u"), KeyboardKey("û"), KeyboardKey("ü"), KeyboardKey("ù"), KeyboardKey("ú")
                ),
                this
            )
            upperCasePopups[mU.id] = LongPressKeyPopupView.createKeyPopup(
                context,
                listOf(
                    KeyboardKey("U"), KeyboardKey("Û"), KeyboardKey("Ü"), KeyboardKey("Ù"), KeyboardKey("Ú")
                ),
                this
            )

            // N gets the shortest list here, with three keys per case.
            mN.setOnLongClickListener(this)
            lowerCasePopups[mN.id] = LongPressKeyPopupView.createKeyPopup(
                context, listOf(KeyboardKey("n"), KeyboardKey("ñ"), KeyboardKey("ń")), this
            )
            upperCasePopups[mN.id] = LongPressKeyPopupView.createKeyPopup(
                context, listOf(KeyboardKey("N"), KeyboardKey("Ñ"), KeyboardKey("Ń")), this
            )
        }
    }

    /**
     * Every click first closes any open popup and marks the Abc section as current, caps presses
     * included, before the id decides the action.
     */
    override fun onClick(v: View) {
        dismissPopups()
        callback?.setCurrentSection(Section.Abc)

        when (v.id) {
            // Hands control to the controller to show the Math keypad; this view keeps its caps
            // state.
            R.id.button_one_two_three_math_view -> callback?.switchKeyboard(AvailableKeyboardType.Math)
            R.id.enter_btn -> {}
            // Toggles caps and relabels every letter. Starting from false, one press sets it true
            // and loads the key_caps_* strings; a second press restores the key_* strings.
            R.id.caps_btn -> if (capsEnabled) {
                capsEnabled = false
                ButtonLabelHelper.setLabel(this, R.string.key_a, mA)
                ButtonLabelHelper.setLabel(this, R.string.key_b, mB)
                ButtonLabelHelper.setLabel(this, R.string.key_c, mC)
                ButtonLabelHelper.setLabel(this, R.string.key_d, mD)
                ButtonLabelHelper.setLabel(this, R.string.key_e, mE)
                ButtonLabelHelper.setLabel(this, R.string.key_f, mF)
                ButtonLabelHelper.setLabel(this, R.string.key_g, mG)
                ButtonLabelHelper.setLabel(this, R.string.key_h, mH)
                ButtonLabelHelper.setLabel(this, R.string.key_i, mI)
                ButtonLabelHelper.setLabel(this, R.string.key_j, mJ)
                ButtonLabelHelper.setLabel(this, R.string.key_k, mK)
                ButtonLabelHelper.setLabel(this, R.string.key_l, mL)
                ButtonLabelHelper.setLabel(this, R.string.key_m, mM)
                ButtonLabelHelper.setLabel(this, R.string.key_n, mN)
                ButtonLabelHelper.setLabel(this, R.string.key_o, mO)
                ButtonLabelHelper.setLabel(this, R.string.key_p, mP)
                ButtonLabelHelper.setLabel(this, R.string.key_q, mQ)
                ButtonLabelHelper.setLabel(this, R.string.key_r, mR)
                ButtonLabelHelper.setLabel(this, R.string.key_s, mS)
                ButtonLabelHelper.setLabel(this, R.string.key_t, mT)
                ButtonLabelHelper.setLabel(this, R.string.key_u, mU)
                ButtonLabelHelper.setLabel(this, R.string.key_v, mV)
                ButtonLabelHelper.setLabel(this, R.string.key_w, mW)
                ButtonLabelHelper.setLabel(this, R.string.key_x, mX)
                ButtonLabelHelper.setLabel(this, R.string.key_y, mY)
                ButtonLabelHelper.setLabel(this, R.string.key_z, mZ)
            } else {
                capsEnabled = true
                ButtonLabelHelper.setLabel(this, R.string.key_caps_a, mA)
                ButtonLabelHelper.setLabel(this, R.string.key_caps_b, mB)
                ButtonLabelHelper.setLabel(this, R.string.key_caps_c, mC)
                ButtonLabelHelper.setLabel(this, R.string.key_caps_d, mD)
                ButtonLabelHelper.setLabel(this, R.string.key_caps_e, mE)
                ButtonLabelHelper.setLabel(this, R.string.key_caps_f, mF)
                ButtonLabelHelper.setLabel(this, R.string.key_caps_g, mG)
                ButtonLabelHelper.setLabel(this, R.string.key_caps_h, mH)
                ButtonLabelHelper.setLabel(this, R.string.key_caps_i, mI)
                ButtonLabelHelper.setLabel(this, R.string.key_caps_j, mJ)
                ButtonLabelHelper.setLabel(this, R.string.key_caps_k, mK)
                ButtonLabelHelper.setLabel(this, R.string.key_caps_l, mL)
                ButtonLabelHelper.setLabel(this, R.string.key_caps_m, mM)
                ButtonLabelHelper.setLabel(this, R.string.key_caps_n, mN)
                ButtonLabelHelper.setLabel(this, R.string.key_caps_o, mO)
                ButtonLabelHelper.setLabel(this, R.string.key_caps_p, mP)
                ButtonLabelHelper.setLabel(this, R.string.key_caps_q, mQ)
                ButtonLabelHelper.setLabel(this, R.string.key_caps_r, mR)
                ButtonLabelHelper.setLabel(this, R.string.key_caps_s, mS)
                ButtonLabelHelper.setLabel(this, R.string.key_caps_t, mT)
                ButtonLabelHelper.setLabel(this, R.string.key_caps_u, mU)
                ButtonLabelHelper.setLabel(this, R.string.key_caps_v, mV)
                ButtonLabelHelper.setLabel(this, R.string.key_caps_w, mW)
                ButtonLabelHelper.setLabel(this, R.string.key_caps_x, mX)
                ButtonLabelHelper.setLabel(this, R.string.key_caps_y, mY)
                ButtonLabelHelper.setLabel(this, R.string.key_caps_z, mZ)
            }

            else -> {
                // Digits, letters, space and delete all land here. The controller receives the raw
                // view id and the caps flag and works out the character itself.
                callback?.onKeyClicked(v.id, capsEnabled)
            }
        }
    }

    /**
     * Shows the accent popup for the pressed key, when one exists, positioned above the key and
     * kept inside the display width.
     */
    override fun onLongClick(v: View?): Boolean {
        dismissPopups()
        // A null view is still reported as handled, so the framework treats the long press as
        // consumed.
        if (v == null) {
            return true
        }

        this.requestLayout()

        // getLocationInWindow fills this pair with the key's x and y in window pixels.
        val positionArray = intArrayOf(0, 0)
        v.getLocationInWindow(positionArray)
        // The caps flag picks the map, so the popup's case matches the current key labels.
        val map: HashMap<Int, PopupWindow> = if (capsEnabled) {
            upperCasePopups
        } else {
            lowerCasePopups
        }

        // Show the popup above the pressed key
        val viewHeight = v.height + resources.getDimension(R.dimen.dralaro_margin).toInt()
        // Moves the popup up by the key height plus the margin. For example, a key at y 1500 with
        // height 100 and a 16 px margin puts the popup's top at 1384.
        positionArray[1] -= viewHeight
        var width = 0
        // Gets the default display's width in pixels: on Android R and later through a display
        // context, on older versions through the Activity's window manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val displayManager: DisplayManager =
                context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            val display: Display = displayManager.getDisplay(Display.DEFAULT_DISPLAY)
            val defaultDisplayContext = context.createDisplayContext(display)

            width = defaultDisplayContext.resources.displayMetrics.widthPixels
        } else {
            val displayMetricsObj = DisplayMetrics()
            (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetricsObj)
            width = displayMetricsObj.widthPixels
        }

        // Keeps the popup's left edge far enough left that a key-wide span fits. On a 1080 px
        // display, a key at x 1000 with width 120 gives 1120 > 1080, so x becomes 960.
        if (positionArray[0] + v.width > width) {
            positionArray[0] = width - v.width
        }
        // Keys without a stored popup show nothing. The coordinates are window-relative with no
        // gravity, placed against the parent view.
        map[v.id]?.let {
            it.showAtLocation(parent as View, Gravity.NO_GRAVITY, positionArray[0], positionArray[1])
            it.contentView.requestLayout()
        }
        val keysList = listOf(
            mA, mE, mI, mO, mU, mN
        )
        // Clears the pressed state on all six popup-capable keys, not just v, so none is left
        // drawn as held while the popup is up.
        for (aBtn in keysList) {
            aBtn.isPressed = false
        }
        // Returning true consumes the long press, so Android does not also deliver a click for the
        // same touch.
        return true
    }

    /**
     * Replaces whatever controller init picked up from the context; passing null turns off all
     * outgoing calls.
     */
    fun setCallback(callback: IKeyboardController?) {
        this.callback = callback
    }
}
