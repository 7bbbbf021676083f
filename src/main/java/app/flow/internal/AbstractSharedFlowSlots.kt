/*
 * Hands out reusable slots from a lazily created, growable array, with all bookkeeping under a
 * lock on this object. allocateSlot scans circularly from rover for a slot whose allocateLocked
 * accepts it, and freeSlot releases one and then resumes whatever continuations freeLocked
 * returned.
 */
package app.flow.internal

import kotlinx.coroutines.flow.internal.AbstractSharedFlowSlot
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

abstract class AbstractSharedFlowSlots<S : AbstractSharedFlowSlot<*>> {
    var slots: Array<S?>? = null

    var nextSlotCount = 0

    var rover = 0

    abstract fun newSlotArray(): Array<S?>

    abstract fun newSlot(): S

    @Suppress("UNCHECKED_CAST")
    fun allocateSlot(): S {
        var found: S
        synchronized(this) {
            var slots = this.slots
            if (slots == null) {
                slots = newSlotArray()
                this.slots = slots
            } else if (nextSlotCount >= slots.size) {
                slots = slots.copyOf(slots.size * 2)
                this.slots = slots
            }

            var currentRover = rover
            do {
                found = slots[currentRover] ?: newSlot().also {
                    slots[currentRover] = it
                }

                currentRover++
                if (currentRover >= slots.size) currentRover = 0
            } while (!(found as AbstractSharedFlowSlot<Any>).allocateLocked(this))

            rover = currentRover
            nextSlotCount++
        }
        return found
    }

    @Suppress("UNCHECKED_CAST")
    fun freeSlot(slot: S) {
        val toResume: Array<Continuation<Unit?>?>
        synchronized(this) {
            nextSlotCount -= 1
            // Once no slots are taken, the next scan restarts from index 0.
            if (nextSlotCount == 0) rover = 0
            toResume = (slot as AbstractSharedFlowSlot<Any>).freeLocked(this)
        }

        // Resuming happens only after the lock is released.
        for (cont in toResume) {
            if (cont == null) continue
            cont.resume(Unit)
        }
    }
}
