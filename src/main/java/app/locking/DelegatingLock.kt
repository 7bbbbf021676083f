package app.locking

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.reflect.jvm.internal.impl.storage.SimpleLock

/**
 * A [SimpleLock] that hands its operations to another [Lock]. That lock is passed to the constructor
 * and defaults to a new [ReentrantLock].
 *
 * Subclasses may override [lock] to change how the underlying lock is acquired.
 */
internal open class DelegatingLock(lock: Lock = ReentrantLock()) : SimpleLock {

    /**
     * Kept protected so subclasses can acquire through other calls, such as tryLock, on the same
     * lock.
     */
    protected val delegate: Lock = lock

    /**
     * Acquires the underlying lock, blocking until it is available.
     */
    override fun lock() = delegate.lock()

    /**
     * Final, so a subclass can change how the lock is taken but never how it is released.
     */
    final override fun unlock() = delegate.unlock()

}
