package coroutine.internal

/** A node of a ThreadSafeHeap: the heap that holds it (null once removed) and its index there. */
internal interface ThreadSafeHeapNode {
    var heap: ThreadSafeHeap<*>?
    var index: Int
}
