package coroutine.internal

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/**
 * Doubly linked node whose links change only through the field updaters; _next may hold
 * ListSymbols.CLOSED.
 */
internal abstract class LockFreeListNode<N : LockFreeListNode<N>>(prev: N?) {
    @Volatile
    private var _next: Any? = null
    @Volatile
    private var _prev: Any? = prev

    /** The next node, or null if there is none or the list was closed. */
    @Suppress("UNCHECKED_CAST")
    val next: N?
        get() {
            val value = _next
            return if (value === ListSymbols.CLOSED) null else value as N?
        }

    fun clearPrev() {
        // lazySet is an ordered write without a full fence; other threads see null eventually.
        prevUpdater.lazySet(this, null)
    }

    abstract fun isRemoved(): Boolean

    fun unlink() {
        // A node with no next, the last or a closed one, is never unlinked.
        if (next == null) return
        retry@ while (true) {
            // Find the closest previous node that is not removed.
            var prevNode = prevUpdater.get(this) as LockFreeListNode<*>?
            while (prevNode != null && prevNode.isRemoved()) {
                prevNode = prevUpdater.get(prevNode) as LockFreeListNode<*>?
            }
            // Find the closest next node that is not removed, or the last node.
            var nextNode: LockFreeListNode<*> = next!!
            while (nextNode.isRemoved()) {
                // Stops at the last node even if removed, since there is no further node.
                nextNode = nextNode.next ?: break
            }
            // Link the next node back to prevNode and prevNode forward to the next node.
            while (true) {
                val oldPrev = prevUpdater.get(nextNode)
                // A next node whose prev is already null keeps null, so a cleared prev is not
                // restored.
                val newPrev = if (oldPrev == null) null else prevNode
                // Fails if prev changed concurrently; the inner loop then rereads it and tries
                // again.
                if (prevUpdater.compareAndSet(nextNode, oldPrev, newPrev)) {
                    if (prevNode != null) {
                        nextUpdater.set(prevNode, nextNode)
                    }
                    // retry if either neighbour was removed meanwhile
                    if (nextNode.isRemoved() && nextNode.next != null || prevNode != null && prevNode.isRemoved()) {
                        continue@retry
                    }
                    return
                }
            }
        }
    }

    companion object {
        @JvmField
        val nextUpdater = AtomicReferenceFieldUpdater.newUpdater(
            LockFreeListNode::class.java,
            Any::class.java,
            "_next"
        )

        @JvmField
        val prevUpdater = AtomicReferenceFieldUpdater.newUpdater(
            LockFreeListNode::class.java,
            Any::class.java,
            "_prev"
        )
    }
}
