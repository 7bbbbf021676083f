/*
 * Holds one value at one fixed index. get returns the value only for that index and null for any
 * other, set always throws, and size is always 1.
 */
package collections

class SingletonList<T : Any>(val value: T, private val index: Int) : ReadOnlyList<T>() {

    override fun size(): Int {
        return 1
    }

    override fun set(i: Int, o: T) {
        throw IllegalStateException()
    }

    override fun get(i: Int): T? {
        return if (i == index) value else null
    }

    override fun iterator(): Iterator<T> {
        return SingletonIterator()
    }

    private inner class SingletonIterator : Iterator<T> {
        internal var hasMore = true

        override fun hasNext(): Boolean {
            return hasMore
        }

        override fun next(): T {
            if (!hasMore) {
                throw NoSuchElementException()
            }
            // Clearing hasMore before returning makes the iterator yield the value exactly once.
            hasMore = false
            return value
        }
    }
}
