/*
 * A custom keypad view that inflates keypad_layout into itself, binds a fixed set of key, tab and
 * arrow buttons, and sends every click through one onClick. The tab buttons call selectTab, which
 * builds a new list of keyboard pages for the ViewPager, restyles the tab bar and gives each new
 * page the current controller. Every other key is passed to the IKeyboardController as its view
 * id. The controller comes from the hosting Context when that Context implements the interface, or
 * from setCallback, which also opens the first tab.
 */
package com.dralaro.graphingcalculator.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.rd.PageIndicatorView
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.fragments.keyboard.Keyboard1_1Fragment
import com.dralaro.graphingcalculator.fragments.keyboard.Keyboard1_1bFragment
import com.dralaro.graphingcalculator.fragments.keyboard.Keyboard3_1Fragment
import com.dralaro.graphingcalculator.fragments.keyboard.Keyboard3_1bFragment
import com.dralaro.graphingcalculator.fragments.keyboard.Keyboard4_1Fragment
import com.dralaro.graphingcalculator.fragments.keyboard.Keyboard4_1bFragment
import com.dralaro.graphingcalculator.fragments.keyboard.Keyboard4_2Fragment
import com.dralaro.graphingcalculator.fragments.keyboard.Keyboard4_2bFragment
import com.dralaro.graphingcalculator.fragments.keyboard.Keyboard6_1Fragment
import com.dralaro.graphingcalculator.fragments.keyboard.Keyboard6_2Fragment
import com.dralaro.graphingcalculator.fragments.keyboard.Keyboard_greek
import com.dralaro.graphingcalculator.fragments.keyboard.Keyboard_greek2
import com.dralaro.graphingcalculator.fragments.keyboard.Keyboard_greek3
import com.dralaro.graphingcalculator.fragments.keyboard.Keyboard_greek4
import com.dralaro.symbolablibrary.ui.keypad.AvailableKeyboardType
import com.dralaro.symbolablibrary.ui.keypad.IKeyboardController
import com.dralaro.symbolablibrary.ui.keypad.KeyboardFragmentBase
import com.dralaro.symbolablibrary.ui.keypad.Section
import ui.pager.FragmentListPagerAdapter
import ui.pager.PageIndicatorListener

/**
 * Registers itself as the click listener of every bound button, so onClick tells the buttons apart
 * only by view id.
 */
class KeyboardView : RelativeLayout, View.OnClickListener {
    lateinit var viewPager: ViewPager
    lateinit var pageIndicatorView: PageIndicatorView
    /**
     * Assigned at the end of initViews, once all views exist. selectTab removes it before adding
     * it, so calling selectTab many times leaves it registered on the pager only once.
     */
    lateinit var pageChangeListener: PageIndicatorListener

    /**
     * Stays null until the Context implements the interface or setCallback runs. Every use goes
     * through ?., so key presses made without a controller are dropped silently.
     */
    var keyboardController: IKeyboardController? = null

    /**
     * All three constructors call initViews, so the buttons are bound whether the view is built in
     * code or inflated from XML.
     */
    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews(context)
    }

    /**
     * Must finish before any lateinit field or selectTab is touched. inflate attaches the layout
     * to this view, so the findViewById calls below search the inflated children.
     */
    fun initViews(context: Context) {
        inflate(context, R.layout.keypad_layout, this)
        viewPager = findViewById(R.id.view_pager)
        // Keeps up to three pages on each side of the current one alive. The largest tabs (3 and
        // 4) have four pages, so from page 0 the other three all stay loaded.
        viewPager.offscreenPageLimit = 3
        // Gives an early controller when the Context is one. setCallback can replace it later.
        if (context is IKeyboardController) {
          keyboardController = context
        }

        pageIndicatorView = findViewById(R.id.pageIndicatorView)
        pageIndicatorView.setViewPager(viewPager)
        // Each id must exist in keypad_layout and name a widget of the declared field type. The
        // cast happens on assignment, so a type mismatch fails here during construction.
        toggleButton = findViewById(R.id.toggle1)
        firstRow1 = findViewById(R.id.firstRow1)
        firstRow2 = findViewById(R.id.firstRow2)
        firstRow3 = findViewById(R.id.firstRow3)
        firstRow4 = findViewById(R.id.firstRow4)
        firstRow5 = findViewById(R.id.firstRow5)
        firstRow6 = findViewById(R.id.firstRow6)
        firstRow7 = findViewById(R.id.firstRow7)
        firstRow8 = findViewById(R.id.firstRow8)
        firstRow9 = findViewById(R.id.firstRow9)
        firstRow10 = findViewById(R.id.firstRow10)
        secondRow1 = findViewById(R.id.secondRow1)
        secondRow2 = findViewById(R.id.secondRow2)
        secondRow3 = findViewById(R.id.secondRow3)
        secondRow4 = findViewById(R.id.secondRow4)
        secondRow5 = findViewById(R.id.secondRow5)
        secondRow6 = findViewById(R.id.secondRow6)
        secondRow7 = findViewById(R.id.secondRow7)
        secondRow8 = findViewById(R.id.secondRow8)
        secondRow9 = findViewById(R.id.secondRow9)
        secondRow10 = findViewById(R.id.secondRow10)
        thirdRow1 = findViewById(R.id.thirdRow1)
        thirdRow2 = findViewById(R.id.thirdRow2)
        thirdRow3 = findViewById(R.id.thirdRow3)
        thirdRow4 = findViewById(R.id.thirdRow4)
        thirdRow5 = findViewById(R.id.thirdRow5)
        thirdRow6 = findViewById(R.id.thirdRow6)
        thirdRow7 = findViewById(R.id.thirdRow7)
        thirdRow8 = findViewById(R.id.thirdRow8)
        thirdRow9 = findViewById(R.id.thirdRow9)
        thirdRow10 = findViewById(R.id.thirdRow10)

        abcButton = findViewById(R.id.abc_button)

        bottom0 = findViewById(R.id.bottom0)
        bottom1 = findViewById(R.id.bottom1)
        bottom2 = findViewById(R.id.bottom2)
        bottom3 = findViewById(R.id.bottom3)
        bottomGreek = findViewById(R.id.bottomGreek)

        backButton = findViewById(R.id.delete)


        leftButton = findViewById(R.id.leftReference)
        rightButton = findViewById(R.id.rightReference)

        // One shared listener for all of these buttons. Adding a new key means binding it here
        // and, unless it is a special id in onClick, it is then forwarded to the controller
        // automatically.
        toggleButton.setOnClickListener(this)
        abcButton.setOnClickListener(this)

        bottom0.setOnClickListener(this)
        bottom1.setOnClickListener(this)
        bottom2.setOnClickListener(this)
        bottom3.setOnClickListener(this)
        bottomGreek.setOnClickListener(this)

        firstRow1.setOnClickListener(this)
        firstRow2.setOnClickListener(this)
        firstRow3.setOnClickListener(this)
        firstRow4.setOnClickListener(this)
        firstRow5.setOnClickListener(this)
        firstRow6.setOnClickListener(this)
        firstRow7.setOnClickListener(this)
        firstRow8.setOnClickListener(this)
        firstRow9.setOnClickListener(this)
        firstRow10.setOnClickListener(this)

        secondRow1.setOnClickListener(this)
        secondRow2.setOnClickListener(this)
        secondRow3.setOnClickListener(this)
        secondRow4.setOnClickListener(this)
        secondRow5.setOnClickListener(this)
        secondRow6.setOnClickListener(this)
        secondRow7.setOnClickListener(this)
        secondRow8.setOnClickListener(this)
        secondRow9.setOnClickListener(this)
        secondRow10.setOnClickListener(this)

        thirdRow1.setOnClickListener(this)
        thirdRow2.setOnClickListener(this)
        thirdRow3.setOnClickListener(this)
        thirdRow4.setOnClickListener(this)
        thirdRow5.setOnClickListener(this)
        thirdRow6.setOnClickListener(this)
        thirdRow7.setOnClickListener(this)
        thirdRow8.setOnClickListener(this)
        thirdRow9.setOnClickListener(this)
        thirdRow10.setOnClickListener(this)

        backButton.setOnClickListener(this)

        leftButton.setOnClickListener(this)
        rightButton.setOnClickListener(this)

        pageChangeListener = PageIndicatorListener(this)
    }

    /**
     * Bound to R.id.toggle1; onClick uses it to ask the controller to hide the keyboard.
     */
    lateinit var toggleButton: ImageButton

    lateinit var firstRow1: Button
    lateinit var firstRow2: Button
    lateinit var firstRow3: Button
    lateinit var firstRow4: Button
    lateinit var firstRow5: Button
    lateinit var firstRow6: Button
    lateinit var firstRow7: Button
    lateinit var firstRow8: Button
    lateinit var firstRow9: Button
    lateinit var firstRow10: Button

    /**
     * The second and third rows are ImageButtons while the first row is Buttons, matching the
     * widget types the layout must supply.
     */
    lateinit var secondRow1: ImageButton
    lateinit var secondRow2: ImageButton
    lateinit var secondRow3: ImageButton
    lateinit var secondRow4: ImageButton
    lateinit var secondRow5: ImageButton
    lateinit var secondRow6: ImageButton
    lateinit var secondRow7: ImageButton
    lateinit var secondRow8: ImageButton
    lateinit var secondRow9: ImageButton
    lateinit var secondRow10: ImageButton

    lateinit var thirdRow1: ImageButton
    lateinit var thirdRow2: ImageButton
    lateinit var thirdRow3: ImageButton
    lateinit var thirdRow4: ImageButton
    lateinit var thirdRow5: ImageButton
    lateinit var thirdRow6: ImageButton
    lateinit var thirdRow7: ImageButton
    lateinit var thirdRow8: ImageButton
    lateinit var thirdRow9: ImageButton
    lateinit var thirdRow10: ImageButton

    /**
     * Asks the controller to switch to the ABC keyboard type instead of changing pages here.
     */
    lateinit var abcButton: Button


    /**
     * The tab bar: bottom0 to bottom3 map to selectTab indices 0 to 3, and bottomGreek maps to 4.
     */
    lateinit var bottom0: Button
    lateinit var bottom1: Button
    lateinit var bottom2: Button
    lateinit var bottom3: Button
    lateinit var bottomGreek: Button
    /**
     * Bound to R.id.delete. It has no case of its own in onClick, so it reaches the controller as
     * an ordinary key id, like leftButton and rightButton.
     */
    lateinit var backButton: ImageButton

    lateinit var leftButton: ImageButton
    lateinit var rightButton: ImageButton

    /**
     * Creates new fragment instances on every call. Tabs 0, 1 and 2 get two pages each, and tabs 3
     * and 4 get four pages each. Any other index leaves the list empty, highlights no tab and
     * gives the pager an adapter with zero pages.
     */
    fun selectTab(index: Int) {
        val fragments = mutableListOf<KeyboardFragmentBase>()
        when (index) {
            0 -> {
                fragments.add(Keyboard1_1Fragment())
                fragments.add(Keyboard1_1bFragment())
            }
            1 -> {
                fragments.add(Keyboard6_1Fragment())
                fragments.add(Keyboard6_2Fragment())
            }
            2 -> {
                fragments.add(Keyboard3_1Fragment())
                fragments.add(Keyboard3_1bFragment())
            }
            3 -> {
                fragments.add(Keyboard4_1Fragment())
                fragments.add(Keyboard4_1bFragment())
                fragments.add(Keyboard4_2Fragment())
                fragments.add(Keyboard4_2bFragment())
            }
            4 -> {
                fragments.add(Keyboard_greek())
                fragments.add(Keyboard_greek2())
                fragments.add(Keyboard_greek3())
                fragments.add(Keyboard_greek4())
            }
        }

        // Resets all five tabs to the unselected background and text colour first, so exactly one
        // tab ends up highlighted after the next when block.
        bottom0.setBackgroundResource(R.drawable.custom_button_4)
        bottom1.setBackgroundResource(R.drawable.custom_button_4)
        bottom2.setBackgroundResource(R.drawable.custom_button_4)
        bottom3.setBackgroundResource(R.drawable.custom_button_4)
        bottomGreek.setBackgroundResource(R.drawable.custom_button_4)

        bottom0.setTextColor(Color.BLACK)
        bottom1.setTextColor(Color.BLACK)
        bottom2.setTextColor(Color.BLACK)
        bottom3.setTextColor(Color.BLACK)
        bottomGreek.setTextColor(Color.BLACK)

        // Highlights only the tab matching index, using a white label on custom_button18.
        when (index) {
            0 -> {
                bottom0.setTextColor(Color.WHITE)
                bottom0.setBackgroundResource(R.drawable.custom_button18)
            }
            1 -> {
                bottom1.setTextColor(Color.WHITE)
                bottom1.setBackgroundResource(R.drawable.custom_button18)
            }
            2 -> {
                bottom2.setTextColor(Color.WHITE)
                bottom2.setBackgroundResource(R.drawable.custom_button18)
            }
            3 -> {
                bottom3.setTextColor(Color.WHITE)
                bottom3.setBackgroundResource(R.drawable.custom_button18)
            }
            4 -> {
                bottomGreek.setTextColor(Color.WHITE)
                bottomGreek.setBackgroundResource(R.drawable.custom_button18)
            }
        }



        // Hands the controller to the pages before the adapter is built, so each page already has
        // it. With a null controller, the pages keep whatever controller value they start with.
        keyboardController?.let {registerCallback->
            for (fragment in fragments) {
                fragment.controller = registerCallback
            }
        }

        // The adapter needs supportFragmentManager, so pages are replaced only inside an
        // AppCompatActivity. In any other Context, the tab styling still changes but the pager
        // keeps its old pages.
        if (context is AppCompatActivity) {
            val adapter = FragmentListPagerAdapter(
                    (context as AppCompatActivity).supportFragmentManager,
                    fragments
            )

            viewPager.adapter = adapter
            // The dot count follows the new page list, for example 4 for tab 3 and 2 for tab 0.
            // The selection goes back to the first dot.
            pageIndicatorView.count = adapter.fragments.size
            pageIndicatorView.selection = 0
            // Removing the listener before adding it prevents duplicate callbacks when tabs are
            // switched repeatedly.
            viewPager.removeOnPageChangeListener(pageChangeListener)
            viewPager.addOnPageChangeListener(pageChangeListener)

            adapter.notifyDataSetChanged()

        }
    }

    /**
     * Four kinds of click are handled here: hide, switch to ABC, change tab, or forward the key to
     * the controller.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.toggle1 -> {
                keyboardController?.setKeyboardShown(false)
            }
            R.id.abc_button -> {
                keyboardController?.switchKeyboard(AvailableKeyboardType.ABC)
            }
            R.id.bottom0 -> selectTab(0)
            R.id.bottom1 -> selectTab(1)
            R.id.bottom2 -> selectTab(2)
            R.id.bottom3 -> selectTab(3)
            R.id.bottomGreek -> selectTab(4)
            else -> {
                // For every forwarded key (digits, symbols, delete and the arrows), the section is
                // set to Section.Fixed first and then the raw view id is sent. The controller
                // therefore has to map layout ids to key meanings itself.
                keyboardController?.setCurrentSection(Section.Fixed)
                keyboardController?.onKeyClicked(v.id)
            }
        }
    }


    /**
     * Replaces any controller taken from the Context, then rebuilds tab 0 so its new pages receive
     * this listener. It also moves the keypad back to the first tab.
     */
    fun setCallback(listener: IKeyboardController) {
        keyboardController = listener
        selectTab(0)
    }



}
