package coroutine.internal

/**
 * [InlineList] is a list that can store one or more elements.
 * A single element is kept as it is in [holder]; from the second element on,
 * the elements are kept in an [ArrayList].
 */
@JvmInline
internal value class InlineList<E>(private val holder: Any?) {
    /** Returns a list with the [element] added to this list. */
    @Suppress("UNCHECKED_CAST")
    operator fun plus(element: E): InlineList<E> = when (holder) {
        null -> InlineList(element)
        is ArrayList<*> -> {
            (holder as ArrayList<E>).add(element)
            InlineList(holder)
        }
        else -> {
            // Capacity 4 leaves room for two more elements before growing.
            val list = ArrayList<E>(4)
            list.add(holder as E)
            list.add(element)
            InlineList(list)
        }
    }
}
