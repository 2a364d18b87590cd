/*
 * Models the keypad's keyboards as a sealed hierarchy of math keyboards, keyword categories and
 * main keyboards. Math and main keyboards reach the Keyboard type only through holder subclasses,
 * each of which takes its name from the keyboard it wraps. Equality is decided by kind rather than
 * by identity, so separately created instances of the same keyboard compare equal. Hash codes are
 * derived from the names.
 */
package com.dralaro.symbolablibrary.ui.keypad2

import androidx.annotation.StringRes

import com.dralaro.symbolablibrary.R

sealed class Keyboard(val name: String) {
    sealed class MathKeyboard(val name: String) {
        class Basic : MathKeyboard("Basic")
        class Functions : MathKeyboard("Functions")
        class Algebra : MathKeyboard("Algebra")
        class Recents : MathKeyboard("Recents")
        /**
         * The name includes the category, for example "Keywords-Algebra", or "Keywords-null" when
         * no category is given.
         */
        class KeywordsKeyboard(val category: KeywordCategory?) : MathKeyboard("Keywords-${category?.name ?: "null"}")

        override fun equals(other: Any?): Boolean = other != null && when (this) {
            is Basic -> {
                other is Basic
            }
            is Functions -> {
                other is Functions
            }
            is Algebra -> {
                other is Algebra
            }
            is Recents -> {
                other is Recents
            }
            is KeywordsKeyboard -> {
                // A receiver with a null category equals any KeywordsKeyboard; otherwise the two
                // categories must match.
                other is KeywordsKeyboard && (category == null || category == other.category)
            }
        }

        override fun hashCode(): Int = name.hashCode()
    }

    enum class KeywordCategory(@StringRes val labelResId: Int) {
        Recent(R.string.keywords_recent),
        Algebra(R.string.keywords_algebra),
        Geometry(R.string.keywords_geometry),
        Calculus(R.string.keywords_calculus),
        Matrix(R.string.keywords_matrix),
        Functions(R.string.keywords_functions),
    }

    enum class MainKeyboard(val label: String) { ABC("English"), Greek("Greek"), Chemistry("Chemistry") }

    class MathKeyboardHolder(val mathKeyboard: MathKeyboard) : Keyboard(mathKeyboard.name)

    class MainKeyboardHolder(val mainKeyboard: MainKeyboard) : Keyboard(mainKeyboard.label)

    /**
     * Holders compare the keyboards they wrap, so the nested MathKeyboard rules decide equality
     * for math holders.
     */
    override fun equals(other: Any?): Boolean = when (this) {
        is MathKeyboardHolder -> {
            other != null && other is MathKeyboardHolder &&
                    mathKeyboard == other.mathKeyboard
        }
        is MainKeyboardHolder -> {
            other != null && other is MainKeyboardHolder &&
                    mainKeyboard == other.mainKeyboard
        }
    }

    /**
     * The "Math-" or "Main-" prefix keeps the hashes of the two holder kinds apart even when their
     * names are identical.
     */
    override fun hashCode(): Int = when (this) {
        is MathKeyboardHolder -> {
            ("Math-${name}").hashCode()
        }
        is MainKeyboardHolder -> {
            ("Main-${name}").hashCode()
        }
    }
}
