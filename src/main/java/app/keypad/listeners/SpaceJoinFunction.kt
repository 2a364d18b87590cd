package app.keypad.listeners

// Builds one matrix row: count - 1 "&" separators joined by spaces.
class SpaceJoinFunction(private val count: Int) : Function1<Int, String>
{
    /**
     * For count 3 this gives "& &"; a count of 1 or less gives an empty string.
     */
    override fun invoke(index: Int): String
    {
        return (0 until count - 1).joinToString(" ", transform = AmpersandFunction.instance)
    }
}
