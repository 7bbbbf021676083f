/*
 * Keys a ThreadLocalElement by the ThreadLocal it wraps; as a data class, two keys are equal when
 * their ThreadLocal objects are equal.
 */
package coroutine.internal

import kotlin.coroutines.CoroutineContext

internal data class ThreadLocalKey(private val threadLocal: ThreadLocal<*>) :
    CoroutineContext.Key<ThreadLocalElement<*>>
