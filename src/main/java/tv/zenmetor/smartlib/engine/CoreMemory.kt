/*
 * Keeps a registry that gives objects six-digit ids while holding them only through weak
 * references, so an id never keeps its object alive. Each get or register call first drains the
 * reference queue, which drops entries whose objects were collected. Ids are random, checked
 * against every stored id, and one object keeps the same id while it is registered.
 */
package tv.zenmetor.smartlib.engine

import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference
import java.util.Random
import tv.zenmetor.smartlib.engine.manager.LoggerManager

class CoreMemory private constructor() {
    companion object {
        private val instance: CoreMemory = CoreMemory()

        @JvmStatic
        @Synchronized
        fun getInstance(): CoreMemory {
            return instance
        }
    }

    /**
     * The set holds the reference wrappers strongly while their referents stay weak; WeakReference
     * does not override equals, so membership is by wrapper identity.
     */
    private val references: HashSet<NativeReference<Any>> = HashSet()
    private val referenceQueue: ReferenceQueue<Any> = ReferenceQueue()

    /**
     * Carries the id so the entry can still be identified and logged after its referent is
     * cleared.
     */
    internal class NativeReference<T>(referent: T, val id: Int, queue: ReferenceQueue<in T>) : WeakReference<T>(referent, queue)

    /**
     * Polls until the queue is empty; entries that are no longer in the set, for example after
     * release cleared it, are skipped.
     */
    fun clean() {
        var reference: NativeReference<Any>?
        do {
            reference = referenceQueue.poll() as NativeReference<Any>?
            if (reference == null) {
                return
            }
            if (references.contains(reference)) {
                val id = reference.id
                LoggerManager.instance.printVerboseLogs("BpkCoreMemory", "id $id removed")
                references.remove(reference)
            }
        } while (true)
    }

    /**
     * Linear scan by id; returns null for an unknown id or for a referent that was collected but
     * not yet enqueued.
     */
    operator fun <T> get(id: Int): T? {
        clean()
        for (native in references) {
            if (native.id == id) {
                return native.get() as T?
            }
        }
        return null
    }

    /**
     * An object already registered (compared with ===) gets its existing id back rather than a
     * second entry.
     */
    fun register(referent: Any): Int {
        clean()
        for (native in references) {
            if (native.get() === referent) {
                LoggerManager.instance.printVerboseLogs("BpkCoreMemory", "id ${native.id} already stored")
                return native.id
            }
        }
        var collision = false
        val random = Random()
        // nextInt(888889) yields 0 to 888888, so ids range from 111111 to 999999 and always have
        // six digits.
        var id = random.nextInt(888889) + 111111
        // Draws again whenever a stored entry has the same id, and repeats the full pass until a
        // pass finds no match.
        do {
            collision = false
            for (native in references) {
                if (native.id == id) {
                    id = random.nextInt(888889) + 111111
                    collision = true
                }
            }
        } while (collision)
        LoggerManager.instance.printVerboseLogs("BpkCoreMemory", "id $id registered")
        val reference = NativeReference(referent, id, referenceQueue)
        references.add(reference)
        return id
    }

    /**
     * Empties the set but not the reference queue; later clean calls poll those stale references
     * and drop them through the contains check.
     */
    fun release() {
        for (native in references) {
            val id = native.id
            LoggerManager.instance.printVerboseLogs("BpkCoreMemory", "id $id removed")
        }
        references.clear()
    }

    fun size(): Int {
        return references.size
    }
}
