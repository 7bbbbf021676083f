package sam.resolution

import app.locking.j_2

/**
 * storageManager is used only during construction and is not kept.
 */
class SamResolverList(
    storageManager: j_2,
    samWithReceiverResolvers: Iterable<Any>
) : SamWithReceiverResolver {
    private val resolvers: Iterable<Any> = samWithReceiverResolvers

    init {
        storageManager.e()
    }
}
