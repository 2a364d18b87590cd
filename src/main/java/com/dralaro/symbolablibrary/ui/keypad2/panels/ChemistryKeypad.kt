/*
 * Builds a periodic-table keypad panel whose keys each carry a LatexToken holding an element
 * symbol. The grid comes from buildLayout and is handed to the KeypadPanel base class together
 * with the context, attribute set, ordinal and a fixed separator style. Once the base constructor
 * returns, the panel fills its name-to-symbol map, then walks the inherited bindings and gives
 * every key's view a ChemistryLongClickListener. Each listener receives the panel itself, so this
 * instance's public members, elementSymbols among them, can be reached from it. The steps run in a
 * fixed order: buildLayout before the instance exists, elementSymbols next, listeners last.
 */
package com.dralaro.symbolablibrary.ui.keypad2.panels

import android.content.Context
import android.util.AttributeSet
import app.keypad.ChemistryLongClickListener
import com.dralaro.symbolablibrary.ui.keypad2.KeyDescriptor
import com.dralaro.symbolablibrary.ui.keypad2.TapAction
import com.dralaro.symbolablibrary.ui.keypad2.Theme
import com.dralaro.symbolablibrary.ui.keypad2.components.KeypadPanel
import com.dralaro.symbolablibrary.ui.keypad2.components.SeparatorStyle
import com.dralaro.symbolablibrary.ui.keypad2.LatexToken

class ChemistryKeypad @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, ordinal: Int = 0) : KeypadPanel(buildLayout(), context, attributeSet, ordinal, SeparatorStyle.HairlineLight) {

    /**
     * Maps English element names to symbols in 118 entries. The values are exactly the symbols
     * used as LatexToken keys in buildLayout, including the three-letter ones such as Uut and Uuo.
     * Keys are names, so finding a name from a symbol means scanning the values. Each panel owns
     * its own mutable HashMap, so a change made through this property affects only that panel, and
     * iteration order is unspecified rather than table order.
     */
    val elementSymbols: HashMap<String, String> = hashMapOf(
            "Hydrogen" to "H",
            "Helium" to "He",
            "Lithium" to "Li",
            "Beryllium" to "Be",
            "Boron" to "B",
            "Carbon" to "C",
            "Nitrogen" to "N",
            "Oxygen" to "O",
            "Fluorine" to "F",
            "Neon" to "Ne",
            "Sodium" to "Na",
            "Magnesium" to "Mg",
            "Aluminum" to "Al",
            "Silicon" to "Si",
            "Phosphorus" to "P",
            "Sulfur" to "S",
            "Chlorine" to "Cl",
            "Argon" to "Ar",
            "Potassium" to "K",
            "Calcium" to "Ca",
            "Scandium" to "Sc",
            "Titanium" to "Ti",
            "Vanadium" to "V",
            "Chromium" to "Cr",
            "Manganese" to "Mn",
            "Iron" to "Fe",
            "Cobalt" to "Co",
            "Nickel" to "Ni",
            "Copper" to "Cu",
            "Zinc" to "Zn",
            "Gallium" to "Ga",
            "Germanium" to "Ge",
            "Arsenic" to "As",
            "Selenium" to "Se",
            "Bromine" to "Br",
            "Krypton" to "Kr",
            "Rubidium" to "Rb",
            "Strontium" to "Sr",
            "Yttrium" to "Y",
            "Zirconium" to "Zr",
            "Niobium" to "Nb",
            "Molybdenum" to "Mo",
            "Technetium" to "Tc",
            "Ruthenium" to "Ru",
            "Rhodium" to "Rh",
            "Palladium" to "Pd",
            "Silver" to "Ag",
            "Cadmium" to "Cd",
            "Indium" to "In",
            "Tin" to "Sn",
            "Antimony" to "Sb",
            "Tellurium" to "Te",
            "Iodine" to "I",
            "Xenon" to "Xe",
            "Caesium" to "Cs",
            "Barium" to "Ba",
            "Hafnium" to "Hf",
            "Tantalum" to "Ta",
            "Tungsten" to "W",
            "Rhenium" to "Re",
            "Osmium" to "Os",
            "Iridium" to "Ir",
            "Platinum" to "Pt",
            "Gold" to "Au",
            "Mercury" to "Hg",
            "Thallium" to "Tl",
            "Lead" to "Pb",
            "Bismuth" to "Bi",
            "Polonium" to "Po",
            "Astatine" to "At",
            "Radon" to "Rn",
            "Francium" to "Fr",
            "Radium" to "Ra",
            "Rutherfordium" to "Rf",
            "Dubnium" to "Db",
            "Seaborgium" to "Sg",
            "Bohrium" to "Bh",
            "Hassium" to "Hs",
            "Meitnerium" to "Mt",
            "Darmstadtium" to "Ds",
            "Roentgenium" to "Rg",
            "Copernicium" to "Cn",
            "Ununtrium" to "Uut",
            "Flerovium" to "Fl",
            "Ununpentium" to "Uup",
            "Livermorium" to "Lv",
            "Ununseptium" to "Uus",
            "Ununoctium" to "Uuo",
            "Lanthanum" to "La",
            "Cerium" to "Ce",
            "Praseodymium" to "Pr",
            "Neodymium" to "Nd",
            "Promethium" to "Pm",
            "Samarium" to "Sm",
            "Europium" to "Eu",
            "Gadolinium" to "Gd",
            "Terbium" to "Tb",
            "Dysprosium" to "Dy",
            "Holmium" to "Ho",
            "Erbium" to "Er",
            "Thulium" to "Tm",
            "Ytterbium" to "Yb",
            "Lutetium" to "Lu",
            "Actinium" to "Ac",
            "Thorium" to "Th",
            "Protactinium" to "Pa",
            "Uranium" to "U",
            "Neptunium" to "Np",
            "Plutonium" to "Pu",
            "Americium" to "Am",
            "Curium" to "Cm",
            "Berkelium" to "Bk",
            "Californium" to "Cf",
            "Einsteinium" to "Es",
            "Fermium" to "Fm",
            "Mendelevium" to "Md",
            "Nobelium" to "No",
            "Lawrencium" to "Lr"
    )

    /**
     * Runs only after the KeypadPanel constructor has returned and after elementSymbols is
     * initialized, because Kotlin runs property initializers and init blocks in declaration order
     * once the superclass is built. Moving this block above elementSymbols would hand listeners a
     * panel whose map is still null.
     */
    init {
        // bindings is not declared in this class; it is inherited from KeypadPanel and is already
        // available here because the superclass constructor has finished.
        for (key in bindings) {
            // Every entry of bindings gets its own listener, each holding the key, this panel and
            // the context. Spacer keys are included in bindings too, so they also receive a
            // long-click listener here. Any long-click handler set elsewhere on the same
            // concreteView before this point is replaced, because a view keeps only one.
            key.atom.concreteView.setOnLongClickListener(ChemistryLongClickListener(key, this, context))
        }
    }

    /**
     * buildLayout has to live here rather than as an instance method, because it is called inside
     * the superclass constructor's argument list, where Kotlin allows no access to the instance
     * being built.
     */
    companion object {
        /**
         * Holds the same value as the constructor's default ordinal, but the two are separate
         * literals, so changing one leaves the other as it is.
         */
        const val DEFAULT_INDEX = 0

        // Periodic table as rows of 18 keys; a row of spacers separates the lanthanide and actinide rows.
        private fun buildLayout(): List<List<KeyDescriptor>> {
            // Yields ten rows of 18, which is 180 positions: 118 elements and 62 spacers. Rows one
            // to three fill the gap between the two left and the right-hand keys with 16, 10 and
            // 10 spacers (1 + 16 + 1 and 2 + 10 + 6 both give 18). Rows six and seven leave column
            // three empty. La–Lu and Ac–Lr sit in rows nine and ten, after an all-spacer row, with
            // two leading spacers and one trailing (2 + 15 + 1). Only element keys get a theme.
            // Runs built with let repeat one spacer object, while single spacers are separate
            // objects.
            return listOf(
                    arrayOf(arrayOf(KeyDescriptor(LatexToken("H")).useFixedSquare().setTheme(Theme.WhiteGray)),
                            KeyDescriptor(TapAction.NoActionSpacer).useFixedSquare().let { spacer -> (0 until 16).map { spacer } }.toTypedArray(),
                            arrayOf(KeyDescriptor(LatexToken("He")).useFixedSquare().setTheme(Theme.WhiteGray))).flatten().toList(),
                    arrayOf(arrayOf(KeyDescriptor(LatexToken("Li")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Be")).useFixedSquare().setTheme(Theme.WhiteGray)),
                            KeyDescriptor(TapAction.NoActionSpacer).useFixedSquare().let { spacer -> (0 until 10).map { spacer } }.toTypedArray(),
                            arrayOf(KeyDescriptor(LatexToken("B")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("C")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("N")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("O")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("F")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Ne")).useFixedSquare().setTheme(Theme.WhiteGray))).flatten().toList(),
                    arrayOf(arrayOf(KeyDescriptor(LatexToken("Na")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Mg")).useFixedSquare().setTheme(Theme.WhiteGray)),
                            KeyDescriptor(TapAction.NoActionSpacer).useFixedSquare().let { spacer -> (0 until 10).map { spacer } }.toTypedArray(),
                            arrayOf(KeyDescriptor(LatexToken("Al")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Si")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("P")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("S")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Cl")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Ar")).useFixedSquare().setTheme(Theme.WhiteGray))).flatten().toList(),
                    listOf(KeyDescriptor(LatexToken("K")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Ca")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Sc")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Ti")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("V")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Cr")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Mn")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Fe")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Co")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Ni")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Cu")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Zn")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Ga")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Ge")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("As")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Se")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Br")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Kr")).useFixedSquare().setTheme(Theme.WhiteGray)),
                    listOf(KeyDescriptor(LatexToken("Rb")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Sr")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Y")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Zr")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Nb")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Mo")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Tc")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Ru")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Rh")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Pd")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Ag")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Cd")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("In")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Sn")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Sb")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Te")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("I")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Xe")).useFixedSquare().setTheme(Theme.WhiteGray)),
                    listOf(KeyDescriptor(LatexToken("Cs")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Ba")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(TapAction.NoActionSpacer).useFixedSquare(), KeyDescriptor(LatexToken("Hf")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Ta")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("W")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Re")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Os")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Ir")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Pt")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Au")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Hg")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Tl")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Pb")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Bi")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Po")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("At")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Rn")).useFixedSquare().setTheme(Theme.WhiteGray)),
                    listOf(KeyDescriptor(LatexToken("Fr")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Ra")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(TapAction.NoActionSpacer).useFixedSquare(), KeyDescriptor(LatexToken("Rf")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Db")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Sg")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Bh")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Hs")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Mt")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Ds")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Rg")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Cn")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Uut")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Fl")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Uup")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Lv")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Uus")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Uuo")).useFixedSquare().setTheme(Theme.WhiteGray)),
                    KeyDescriptor(TapAction.NoActionSpacer).useFixedSquare().let { spacer -> (0 until 18).map { spacer } }.toTypedArray().toList(),
                    listOf(KeyDescriptor(TapAction.NoActionSpacer).useFixedSquare(), KeyDescriptor(TapAction.NoActionSpacer).useFixedSquare(), KeyDescriptor(LatexToken("La")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Ce")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Pr")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Nd")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Pm")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Sm")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Eu")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Gd")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Tb")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Dy")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Ho")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Er")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Tm")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Yb")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Lu")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(TapAction.NoActionSpacer).useFixedSquare()),
                    listOf(KeyDescriptor(TapAction.NoActionSpacer).useFixedSquare(), KeyDescriptor(TapAction.NoActionSpacer).useFixedSquare(), KeyDescriptor(LatexToken("Ac")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Th")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Pa")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("U")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Np")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Pu")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Am")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Cm")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Bk")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Cf")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Es")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Fm")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Md")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("No")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(LatexToken("Lr")).useFixedSquare().setTheme(Theme.WhiteGray), KeyDescriptor(TapAction.NoActionSpacer).useFixedSquare())
            )
        }
    }
}
