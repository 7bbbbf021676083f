/*
 * A binary min-heap of nodes ordered by compareTo, stored in an array where the node at index k
 * has children at 2k+1 and 2k+2. Every public operation runs under the heap's own monitor. Each
 * node records its owning heap and its array index, and swap keeps that index in step, so remove
 * can find a node in place without searching. peek returns the smallest node, or null when the
 * heap is empty.
 */
package coroutine.internal

internal open class ThreadSafeHeap<T>
        where T : ThreadSafeHeapNode, T : Comparable<T> {
    @Volatile
    private var _size = 0
    private var heap: Array<T?>? = null

    fun peek(): T? = synchronized(this) { heap?.get(0) }

    @Suppress("UNCHECKED_CAST")
    fun add(node: T): Unit = synchronized(this) {
        // Setting the owner before insertion lets remove tell member nodes from already removed
        // ones.
        node.heap = this
        val heap = when (val current = this.heap) {
            // Capacity starts at 4 and doubles when full, since copyOf(_size * 2) grows the array
            // from 4 to 8 to 16.
            null -> (arrayOfNulls<ThreadSafeHeapNode>(4) as Array<T?>).also { this.heap = it }
            else -> if (_size < current.size) current else current.copyOf(_size * 2).also { this.heap = it }
        }
        heap[_size] = node
        node.index = _size
        _size++
        siftUp(_size - 1)
    }

    fun remove(node: ThreadSafeHeapNode) {
        synchronized(this) {
            // a node without heap is already removed
            if (node.heap != null) {
                removeAtImpl(node.index)
            }
        }
    }

    private fun removeAtImpl(index: Int): T {
        val heap = this.heap!!
        _size--
        // Move the last node to index and siftDown it
        if (index < _size) {
            swap(index, _size)
            // Sift the moved element up if it's smaller than the new parent
            val p = (index - 1) / 2
            // Example: removing index 4 moves the last node there; if it is smaller than its
            // parent at (4-1)/2 = 1 it sifts up, otherwise it sifts down.
            if (index > 0 && heap[index]!!.compareTo(heap[p]!!) < 0) {
                swap(index, p)
                siftUp(p)
            } else siftDown(index)
        }
        // Remove moved node from this heap
        return heap[_size]!!.also {
            // Clearing the owner and setting index to -1 makes a second remove of this node do
            // nothing.
            it.heap = null
            it.index = -1
            heap[_size] = null // clear ref
        }
    }

    private fun siftUp(k: Int) {
        var k = k
        val heap = this.heap!!
        while (k > 0) {
            val p = (k - 1) / 2
            // Stops when the parent is not greater than the child, so equal nodes are never
            // swapped.
            if (heap[p]!! <= heap[k]!!) return
            swap(k, p)
            k = p
        }
    }

    private fun siftDown(k: Int) {
        var k = k
        val heap = this.heap!!
        val n = _size
        while (true) {
            val left = 2 * k + 1
            if (left >= n) return
            // Find the smallest child
            val right = left + 1
            var smallest = left
            if (right < n && heap[right]!! < heap[left]!!) {
                smallest = right
            }
            // siftDown with the smallest child
            if (heap[k]!! <= heap[smallest]!!) return
            swap(k, smallest)
            k = smallest
        }
    }

    /**
     * Updates both nodes' index fields so each matches its new slot.
     */
    private fun swap(i: Int, j: Int) {
        val heap = this.heap!!
        val locI = heap[j]!!
        val locJ = heap[i]!!
        heap[i] = locI
        heap[j] = locJ
        locI.index = i
        locJ.index = j
    }
}
