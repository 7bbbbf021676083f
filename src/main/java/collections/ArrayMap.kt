package collections

class ArrayMap<T : Any> private constructor(
        var values: Array<Any?>,
        private var size: Int
) : ReadOnlyList<T>() {

    constructor() : this(arrayOfNulls(20), 0) //init to an empty array, size 0

    override fun size(): Int {
        return size
    }

    override fun set(i: Int, value: T) {
        //potential growth
        if (values.size <= i) {
            // Doubles capacity, or grows just enough to hold index i if that is larger; the new slots start null.
            values = values.copyOf(newSize = maxOf(values.size * 2, i + 1))
        }
        // Size counts occupied slots, so overwriting a stored value leaves it unchanged.
        if (values[i] == null)
            size++
        values[i] = value
    }

    override fun get(i: Int): T? {
        return values.getOrNull(i) as T?
    }

    override fun iterator(): Iterator<T> {
        return object : AbstractIterator<T>() {
            var index = -1

            override fun computeNext() {
                // Skips null slots so iteration yields only stored values, in index order.
                do {
                    index++
                } while (index < values.size && values[index] == null)
                if (index < values.size) {
                    setNext(values[index] as T)
                } else {
                    done()
                }
            }
        }
    }

    companion object
}
