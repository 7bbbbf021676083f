package tv.zenmetor.smartlib.engine.executor

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

/**
 * Base class for callback used in JS evaluation
 */
internal abstract class MotorJSCallback {
    /**
     * Lock used to wait for JS callback result
     */
    private val lock: ReentrantLock

    /**
     * Condition used to wait for JS callback result
     */
    private val condition: Condition

    /**
     * Boolean indicating if the JS callback has been notified or not
     */
    var notified = false

    /**
     * Notify JS callback to release the lock
     */
    fun notifyCallback() {
        lock.lock()
        try {
            // The flag is set under the lock, so a waitCallback that starts after this returns at
            // once.
            notified = true
            condition.signal()
        } finally {
            lock.unlock()
        }
    }

    /**
     * This method is used to wait the JS callback with a maximum of 60 seconds
     */
    fun waitCallback() {
        lock.lock()
        try {
            // Waits until notified or the 60-second limit is spent; after the limit notified may
            // still be false.
            var nanos = TimeUnit.MILLISECONDS.toNanos(60 * 1000)
            while (!notified && nanos > 0L) {
                try {
                    // Timeout to avoid that it waits indefinitely
                    nanos = condition.awaitNanos(nanos)
                } catch (ignored: InterruptedException) {
                    // The thread's interrupted status is restored for the caller.
                    ignored.printStackTrace()
                    Thread.currentThread().interrupt()
                    break
                }
            }
        } finally {
            lock.unlock()
        }
    }

    /**
     * Constructor
     */
    init {
        lock = ReentrantLock()
        condition = lock.newCondition()
    }
}
