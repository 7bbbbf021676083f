package coroutine.internal

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.ThreadContextElement

/**
 * A context element that puts [value] into a [ThreadLocal] slot while a coroutine runs on a thread.
 * The value is not stored in the [CoroutineContext] itself but in the [ThreadLocal] slot.
 */
internal class ThreadLocalElement<T>(
    private val value: T,
    private val threadLocal: ThreadLocal<T>,
) : ThreadContextElement<T> {
    /**
     * Keys compare equal when they wrap the same ThreadLocal, so two elements for one slot replace
     * each other in a context.
     */
    override val key: CoroutineContext.Key<*> = ThreadLocalKey(threadLocal)

    /** Sets [value] and returns the value the thread had before. */
    override fun updateThreadContext(context: CoroutineContext): T {
        val oldState = threadLocal.get()
        threadLocal.set(value)
        return oldState
    }

    /**
     * Puts back the value C returned, so the thread sees its earlier value again.
     */
    override fun restoreThreadContext(context: CoroutineContext, oldState: T) {
        threadLocal.set(oldState)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? =
        if (this.key == key) this as E else null

    /**
     * Removing this element's own key leaves an empty context.
     */
    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext =
        if (this.key == key) EmptyCoroutineContext else this

    override fun toString(): String = "ThreadLocal(value=$value, threadLocal = $threadLocal)"
}
