/*
 * Sealed base for index-addressed lists. Iteration throws unless a subclass overrides iterator.
 */
package collections

sealed class ReadOnlyList<T : Any> : Iterable<T> {
    abstract fun size(): Int
    abstract fun set(i: Int, value: T)
    abstract operator fun get(index: Int): T?
    override fun iterator(): Iterator<T> = throw UnsupportedOperationException("Operation is not supported for read-only collection")
}
