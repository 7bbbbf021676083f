package collections

/**
 * List helpers that accept missing lists.
 */
object ListUtils {
    /** The size of [list], 0 when null. */
    @JvmStatic
    fun sizeOf(list: Collection<*>?): Int = list?.size ?: 0
}
