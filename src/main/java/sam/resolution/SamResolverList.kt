/*
 * Implements SamConversionResolver, imported as SamWithReceiverResolver, over a given list of
 * resolvers. The constructor stores the list and asks the storage manager for a cache with
 * nullable values, but keeps no reference to that cache.
 */
package sam.resolution

import kotlin.reflect.jvm.internal.impl.storage.StorageManager
import kotlin.reflect.jvm.internal.impl.resolve.sam.SamConversionResolver as SamWithReceiverResolver

class SamResolverList(
    storageManager: StorageManager,
    samWithReceiverResolvers: Iterable<Any>
) : SamWithReceiverResolver {
    private val resolvers: Iterable<Any> = samWithReceiverResolvers

    init {
        storageManager.createCacheWithNullableValues<Any, Any>()
    }
}
