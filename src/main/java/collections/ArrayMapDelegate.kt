/*
 * Property delegate that returns the owner's arrayMap entry at its index, cast unchecked to T.
 */
package collections

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

class ArrayMapDelegate<K : Any, V : Any, T : V>(key: KClass<out K>, index: Int) :
    AbstractMapBase.KeyIndex<K, V, T>(key, index), ReadOnlyProperty<AbstractMapBase<K, V>, T?> {

    override fun getValue(thisRef: AbstractMapBase<K, V>, property: KProperty<*>): T? {
        return thisRef.arrayMap[index] as T?
    }
}
