package app.locking

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/**
 * A [DelegatingLock] that checks for cancellation while it waits in [lock].
 *
 * @param lock the underlying [Lock]
 * @param checkCancelled run each time an attempt to acquire the lock times out
 * @param interruptedExceptionHandler invoked if the thread is interrupted while waiting for the lock
 */
internal class CancellableLock(
        lock: Lock,

        private val checkCancelled: Runnable,

        private val interruptedExceptionHandler: (InterruptedException) -> Unit

) : DelegatingLock(lock) {

    /**
     * Creates a lock backed by a new [ReentrantLock].
     *
     * @param checkCancelled see [CancellableLock.checkCancelled]
     * @param interruptedExceptionHandler see [CancellableLock.interruptedExceptionHandler]
     */
    constructor(checkCancelled: Runnable, interruptedExceptionHandler: (InterruptedException) -> Unit)
            : this(ReentrantLock(), checkCancelled, interruptedExceptionHandler)

    /**
     * Repeatedly tries to acquire the underlying lock with a 50 ms timeout, running [checkCancelled]
     * after every failed attempt. An interruption is passed to [interruptedExceptionHandler].
     */
    override fun lock() {
        try {
            // The 50 ms timeout bounds how long a wait goes between calls to checkCancelled. If
            // checkCancelled throws, the exception leaves lock() without the lock held.
            while (!delegate.tryLock(50, TimeUnit.MILLISECONDS)) {
                checkCancelled.run()
            }
        } catch (e: InterruptedException) {
            // If the handler returns normally, lock() returns without the lock being held.
            interruptedExceptionHandler.invoke(e)
        }
    }

}
