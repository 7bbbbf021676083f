package nz.co.obretor.ondemand.util

import android.os.SystemClock

/** Runs an action at most once per [intervalMs]: a call within the interval after the last run is dropped. */
class Throttle(private val intervalMs: Long) {
    private var lastRun = 0L

    @Synchronized
    fun execute(action: () -> Unit) {
        val now = SystemClock.elapsedRealtime()
        if (lastRun != 0L && now - lastRun < intervalMs) return
        lastRun = now
        action()
    }
}
