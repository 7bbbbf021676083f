package collections

/**
 * Holds no values: every index reads as null and any write throws.
 */
object EmptyArrayMap : ReadOnlyList<Nothing>() {
    override fun size(): Int = 0

    override fun set(i: Int, value: Nothing) {
        throw IllegalStateException()
    }

    override fun get(index: Int): Nothing? = null

    override fun iterator(): Iterator<Nothing> = emptyList<Nothing>().iterator()
}
