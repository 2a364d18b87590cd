/*
 * Returns "&" for every index, so the shared instance can serve as a joinToString transform.
 */
package app.keypad.listeners

class AmpersandFunction : Function1<Int, String>
{
    override fun invoke(index: Int): String
    {
        return "&"
    }

    companion object
    {
        val instance = AmpersandFunction()
    }
}
