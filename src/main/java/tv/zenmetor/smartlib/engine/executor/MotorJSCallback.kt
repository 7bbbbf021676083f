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
            // There is one await and no loop. A spurious wakeup or the 60-second limit returns
            // with notified possibly still false.
            if (!notified) {
                try {
                    // Timeout to avoid that it waits indefinitely
                    condition.await(60 * 1000, TimeUnit.MILLISECONDS)
                } catch (ignored: InterruptedException) {
                    // The interrupt is swallowed, and the thread's interrupted status stays
                    // cleared.
                    ignored.printStackTrace()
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
