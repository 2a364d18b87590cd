/*
 * Holds one keyword tag. Equality compares both uniqueId and displayText, and hashCode hashes the
 * two joined with " -- ", so equal items always hash alike.
 */
package app.keypad.listeners

class KeywordItem(val uniqueId: String, val displayText: String)
{
    override fun equals(other: Any?): Boolean
    {
        if (other == null)
        {
            return false
        }
        if (other is KeywordItem)
        {
            return other.displayText == displayText && other.uniqueId == uniqueId
        }
        return false
    }

    override fun hashCode(): Int
    {
        return "$uniqueId -- $displayText".hashCode()
    }
}
