/*
 * Inflates the quick keyboard layout into this RelativeLayout and finds its ten digit Buttons and
 * twelve ImageButtons. Every one of them sends its clicks to the one onClick, which passes them on
 * to an IKeyboardController. The controller comes from the hosting Context when it implements
 * IKeyboardController, and setCallback can replace or clear it later. Kotlin runs initializers and
 * init blocks top to bottom, so the layout is inflated before the button fields call findViewById,
 * and the listeners are attached only after every field is set.
 */
package com.dralaro.graphingcalculator.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import com.dralaro.graphingcalculator.R
import com.dralaro.symbolablibrary.ui.keypad.IKeyboardController
import com.dralaro.symbolablibrary.ui.keypad.Section

class FloatingKeyboardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * Null until a controller is known; while it is null, clicks do nothing because onClick uses
     * safe calls.
     */
    private var callback: IKeyboardController? = null

    init {
        // Must stay first: without the inflated layout, the findViewById fields below would get
        // null and fail their non-null types.
        inflate(context, R.layout.quick_keyboard, this)

        if (context is IKeyboardController) {
            callback = context
        }
    }

    val oneButton: Button = findViewById(R.id.numberOne)
    val twoButton: Button = findViewById(R.id.numberTwo)
    val threeButton: Button = findViewById(R.id.numberThree)
    val fourButton: Button = findViewById(R.id.numberFour)
    val fiveButton: Button = findViewById(R.id.numberFive)
    val sixButton: Button = findViewById(R.id.numberSix)
    val sevenButton: Button = findViewById(R.id.numberSeven)
    val eightButton: Button = findViewById(R.id.numberEight)
    val nineButton: Button = findViewById(R.id.numberNine)
    val zeroButton: Button = findViewById(R.id.numberZero)

    val fractionButton: ImageButton = findViewById(R.id.fractionButton)
    val plusButton: ImageButton = findViewById(R.id.plusButton)
    val minusButton: ImageButton = findViewById(R.id.minusButton)
    val decimalPointButton: ImageButton = findViewById(R.id.decimalPoint)
    val powerButton: ImageButton = findViewById(R.id.powerButton)
    val sqrtButton: ImageButton = findViewById(R.id.sqrtButton)
    val eeButton: ImageButton = findViewById(R.id.eeButton)
    val pieButton: ImageButton = findViewById(R.id.pieButton)
    val leftButton: ImageButton = findViewById(R.id.leftButton)
    val rightButton: ImageButton = findViewById(R.id.rightButton)
    val deleteButton: ImageButton = findViewById(R.id.deleteButton)
    val nthRootButton: ImageButton = findViewById(R.id.nthRootButton)

    lateinit var rootView: ViewGroup

    init {
        oneButton.setOnClickListener(this)
        twoButton.setOnClickListener(this)
        threeButton.setOnClickListener(this)
        fiveButton.setOnClickListener(this)
        fourButton.setOnClickListener(this)
        sixButton.setOnClickListener(this)
        sevenButton.setOnClickListener(this)
        eightButton.setOnClickListener(this)
        nineButton.setOnClickListener(this)
        zeroButton.setOnClickListener(this)

        plusButton.setOnClickListener(this)
        minusButton.setOnClickListener(this)
        eeButton.setOnClickListener(this)
        decimalPointButton.setOnClickListener(this)
        sqrtButton.setOnClickListener(this)
        fractionButton.setOnClickListener(this)
        powerButton.setOnClickListener(this)
        pieButton.setOnClickListener(this)
        nthRootButton.setOnClickListener(this)
        leftButton.setOnClickListener(this)
        rightButton.setOnClickListener(this)
        deleteButton.setOnClickListener(this)
    }

    /**
     * Every key first switches the controller to the Abc section, then hands it the clicked view's
     * id, one of the layout ids found above.
     */
    override fun onClick(view: View) {
        callback?.setCurrentSection(Section.Abc)
        callback?.onKeyClicked(view.id)
    }

    /**
     * Overrides the controller taken from the Context; passing null silences the keyboard.
     */
    fun setCallback(callback: IKeyboardController?) {
        this.callback = callback
    }
}
