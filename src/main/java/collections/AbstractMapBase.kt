/*
 * Base for objects whose values sit in a ReadOnlyList. Emptiness and the final iterator both
 * delegate to arrayMap.
 */
package collections

import kotlin.reflect.KClass

abstract class AbstractMapBase<K, V : Any> : Iterable<V> {
    abstract val arrayMap: ReadOnlyList<V>

    abstract class KeyIndex<K : Any, V : Any, T : V>(val key: KClass<out K>, val index: Int)

    fun isEmpty(): Boolean {
        return arrayMap.size() == 0
    }

    final override fun iterator(): Iterator<V> {
        return arrayMap.iterator()
    }
}
