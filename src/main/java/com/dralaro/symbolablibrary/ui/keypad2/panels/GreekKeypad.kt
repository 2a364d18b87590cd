/*
 * Supplies the Greek letter keypad, a KeypadPanel built from a four-row grid of KeyDescriptor
 * objects in which each letter key carries a LatexToken to insert and a string resource for its
 * label. greekRows builds every descriptor with apply blocks and then groups them into rows. The
 * panel receives that list through its constructor, along with a thick transparent separator
 * style. Lower-case letters fill the first row, the second row and the start of the third, and
 * capitals fill the rest of the third and the fourth.
 */
package com.dralaro.symbolablibrary.ui.keypad2.panels

import android.content.Context
import android.util.AttributeSet
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.ui.keypad2.KeyDescriptor
import com.dralaro.symbolablibrary.ui.keypad2.Ratio
import com.dralaro.symbolablibrary.ui.keypad2.TapAction
import com.dralaro.symbolablibrary.ui.keypad2.Theme
import com.dralaro.symbolablibrary.ui.keypad2.components.KeypadPanel
import com.dralaro.symbolablibrary.ui.keypad2.components.SeparatorStyle
import com.dralaro.symbolablibrary.ui.keypad2.LatexToken

class GreekKeypad @JvmOverloads constructor (context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : KeypadPanel(greekRows(), context, attrs, defStyleAttr, SeparatorStyle.ThickTransparent) {
}
/**
 * Every key is built as a local value first, and only the listOf calls in the return statement
 * decide where a key appears. The variable order and the row comments have no effect on layout.
 */
private fun greekRows(): List<List<KeyDescriptor>>{
// keys
    // row 1
        val alpha: KeyDescriptor = KeyDescriptor(LatexToken("\\alpha", 0)).apply {
            // Label and output are separate: the key shows the string resource, while a tap
            // carries the LatexToken text, here the LaTeX command \alpha written with an escaped
            // backslash. Every letter key below repeats the same Ratio.LetterKey and
            // Theme.LetterKey pair, so restyling the letters means editing each block.
            labelOverride = R.string.alpha
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }
        val beta = KeyDescriptor(LatexToken("\\beta", 0)).apply {
            labelOverride = R.string.beta
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }
        val gamma = KeyDescriptor(LatexToken("\\gamma", 0)).apply {
            labelOverride = R.string.gamma
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }
        val delta = KeyDescriptor(LatexToken("\\delta", 0)).apply {
            labelOverride = R.string.delta
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }
        val epsilon = KeyDescriptor(LatexToken("\\epsilon", 0)).apply {
            labelOverride = R.string.epsilon
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }
        val zeta = KeyDescriptor(LatexToken("\\zeta", 0)).apply {
            labelOverride = R.string.zeta
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }
        val eta = KeyDescriptor(LatexToken("\\eta", 0)).apply {
            labelOverride = R.string.eta
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }
        val theta = KeyDescriptor(LatexToken("\\theta", 0)).apply {
            labelOverride = R.string.theta
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }
        val iota = KeyDescriptor(LatexToken("\\iota", 0)).apply {
            labelOverride = R.string.iota
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }
        val kappa = KeyDescriptor(LatexToken("\\kappa", 0)).apply {
            labelOverride = R.string.kappa
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }

    // row 2
        val spacer2_1 = KeyDescriptor(TapAction.NoActionSpacer).apply {
            // Rows 2 and 3 each get a 0.5f-scale spacer at both ends around nine letter keys. If
            // scale applies to width, that gives 0.5 + 9 + 0.5 = 10 key widths, matching the ten
            // keys of row 1. These spacers set no ratio, unlike the row 4 spacers.
            scale = 0.5f
        }
        val lambda = KeyDescriptor(LatexToken("\\lambda", 0)).apply {
            labelOverride = R.string.lambda
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }
        val mu = KeyDescriptor(LatexToken("\\mu", 0)).apply {
            labelOverride = R.string.mu
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }
        val nu = KeyDescriptor(LatexToken("\\nu", 0)).apply {
            labelOverride = R.string.nu
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }
        val xi = KeyDescriptor(LatexToken("\\xi", 0)).apply {
            labelOverride = R.string.xi
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }
        // LaTeX has no \omicron command, since the letter looks like a Latin o, so this key
        // inserts the plain letter o and takes its label from R.string.o.
        val omicron = KeyDescriptor(LatexToken("o", 0)).apply {
            labelOverride = R.string.o
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }
        val pi = KeyDescriptor(LatexToken("\\pi", 0)).apply {
            labelOverride = R.string.pi
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }
        val rho = KeyDescriptor(LatexToken("\\rho", 0)).apply {
            labelOverride = R.string.rho
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }
        val sigma = KeyDescriptor(LatexToken("\\sigma", 0)).apply {
            labelOverride = R.string.sigma
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }
        val tau = KeyDescriptor(LatexToken("\\tau", 0)).apply {
            labelOverride = R.string.tau
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }
        val spacer2_2 = KeyDescriptor(TapAction.NoActionSpacer).apply {
            scale = 0.5f
        }
    // row 3
        val spacer3_1 = KeyDescriptor(TapAction.NoActionSpacer).apply {
            scale = 0.5f
        }
        val upsilon = KeyDescriptor(LatexToken("\\upsilon", 0)).apply {
            labelOverride = R.string.upsilon
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }
        // The lower-case phi key inserts \varphi, the looped form, rather than \phi, while its
        // label comes from R.string.phi.
        val phi = KeyDescriptor(LatexToken("\\varphi", 0)).apply {
            labelOverride = R.string.phi
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }
        val chi = KeyDescriptor(LatexToken("\\chi", 0)).apply {
            labelOverride = R.string.chi
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }
        val psi = KeyDescriptor(LatexToken("\\psi", 0)).apply {
            labelOverride = R.string.psi
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }
        val omega = KeyDescriptor(LatexToken("\\omega", 0)).apply {
            labelOverride = R.string.omega
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }
        // Capitals start here, with four of them after the five lower-case letters in row 3, and
        // six more follow in row 4. Each capital uses its own Cap string resource and an
        // upper-case LaTeX command such as \Gamma.
        val gammaUpper = KeyDescriptor(LatexToken("\\Gamma", 0)).apply {
            labelOverride = R.string.gammaCap
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }
        val deltaUpper = KeyDescriptor(LatexToken("\\Delta", 0)).apply {
            labelOverride = R.string.deltaCap
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }
        val thetaUpper = KeyDescriptor(LatexToken("\\Theta", 0)).apply {
            labelOverride = R.string.thetaCap
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }
        val lambdaUpper = KeyDescriptor(LatexToken("\\Lambda", 0)).apply {
            labelOverride = R.string.lambdaCap
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }
        val spacer3_2 = KeyDescriptor(TapAction.NoActionSpacer).apply {
            scale = 0.5f
        }
    // row 4
        val spacer4_1 = KeyDescriptor(TapAction.NoActionSpacer).apply {
            // Row 4 is padded with two whole spacers on each side instead of half-scale ones. They
            // take Ratio.LetterKey and no scale, so with the six capitals the row holds ten
            // entries, the same count as row 1.
            ratio = Ratio.LetterKey
        }
        val spacer4_2 = KeyDescriptor(TapAction.NoActionSpacer).apply {
            ratio = Ratio.LetterKey
        }
        val xiUpper = KeyDescriptor(LatexToken("\\Xi", 0)).apply {
            labelOverride = R.string.xiCap
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }
        val piUpper = KeyDescriptor(LatexToken("\\Pi", 0)).apply {
            labelOverride = R.string.piCap
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }
        val sigmaUpper = KeyDescriptor(LatexToken("\\Sigma", 0)).apply {
            labelOverride = R.string.sigmaCap
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }
        val phiUpper = KeyDescriptor(LatexToken("\\Phi", 0)).apply {
            labelOverride = R.string.phiCap
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }
        val psiUpper = KeyDescriptor(LatexToken("\\Psi", 0)).apply {
            labelOverride = R.string.psiCap
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }
        val omegaUpper = KeyDescriptor(LatexToken("\\Omega", 0)).apply {
            labelOverride = R.string.omegaCap
            ratio = Ratio.LetterKey
            theme = Theme.LetterKey
        }
        val spacer4_3 = KeyDescriptor(TapAction.NoActionSpacer).apply {
            ratio = Ratio.LetterKey
        }
        val spacer4_4 = KeyDescriptor(TapAction.NoActionSpacer).apply {
            ratio = Ratio.LetterKey
        }


    // Rows are listed top to bottom and keys left to right, with 10, 11, 11 and 10 entries
    // counting spacers. A descriptor declared above but left out of these lists does not appear on
    // the keypad.
    return listOf(
        listOf(alpha,beta,gamma,delta,epsilon,zeta,eta,theta,iota,kappa),
        listOf(spacer2_1,lambda,mu,nu,xi,omicron,pi,rho,sigma,tau,spacer2_2),
        listOf(spacer3_1,upsilon,phi,chi,psi,omega,gammaUpper,deltaUpper,thetaUpper,lambdaUpper,spacer3_2),
        listOf(spacer4_1,spacer4_2,xiUpper,piUpper,sigmaUpper,phiUpper,psiUpper,omegaUpper,spacer4_3,spacer4_4)
        )
}
