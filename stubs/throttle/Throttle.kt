// Stand-in for the vstb7 SDK's analytics throttling state (the SDK runtime is not here): whether a throttle
// report is pending, and the reports counted since the last one was sent (kept by AnalyticsBackend).
package throttle

import application.AnalyticsBackend
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

object ThrottleState {
    private val pending = AtomicBoolean(false)
    fun isPending() = pending.get()
    fun setPending(value: Boolean) = pending.set(value)
}

object ThrottleReporter {
    private val counted = AtomicInteger(0)
    fun count() = counted.incrementAndGet()
    fun pending(): Int = counted.get()
    fun send(count: Int) {
        AnalyticsBackend.record("throttle", "report", mapOf("count" to count))
        counted.addAndGet(-count)
        ThrottleState.setPending(false)
    }
}
