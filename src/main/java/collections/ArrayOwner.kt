/*
 * Gives AbstractMapBase a settable arrayMap that defaults to EmptyArrayMap.
 */
package collections

abstract class ArrayOwner<K, T : Any>(final override var arrayMap: ReadOnlyList<T>) : AbstractMapBase<K, T>() {
    constructor() : this(
        arrayMap = EmptyArrayMap as ReadOnlyList<T>
    )
}
