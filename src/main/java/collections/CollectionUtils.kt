package collections

/**
 * Collection helpers that accept missing collections.
 */
object CollectionUtils {
    /** Adds every item of [items] (none when null) to [target]. */
    @JvmStatic
    fun <T> addAll(target: MutableCollection<in T>, items: Collection<T>?) {
        if (items != null) {
            target.addAll(items)
        }
    }
}
