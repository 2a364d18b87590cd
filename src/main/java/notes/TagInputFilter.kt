package notes

import android.text.InputFilter
import android.text.Spanned

/**
 * Keeps commas out of a tag: tags travel to the server joined by commas.
 */
class TagInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val text = source.subSequence(start, end)
        // Returning null accepts the input unchanged; pasted "a,b" becomes "ab".
        return if (text.contains(',')) text.toString().replace(",", "") else null
    }
}
