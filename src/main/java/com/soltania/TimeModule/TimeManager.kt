package com.soltania.TimeModule

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArraySet

/**
 * One clock for the process: once started, it calls every listener on the main thread each
 * interval. It keeps ticking while it has no listeners.
 */
class TimeManager private constructor() {

  interface TimeManagerListener {
    fun onTimeManagerTick()
  }

  private val handler = Handler(Looper.getMainLooper())
  private val listeners = CopyOnWriteArraySet<TimeManagerListener>()
  private var intervalMs: Long = DEFAULT_INTERVAL_MS
  private var running = false

  private val tick = object : Runnable {
    override fun run() {
      listeners.forEach { it.onTimeManagerTick() }
      handler.postDelayed(this, intervalMs)
    }
  }

  /** A listener added twice is called once per tick. */
  fun addListener(listener: TimeManagerListener) {
    listeners.add(listener)
  }

  fun removeListener(listener: TimeManagerListener) {
    listeners.remove(listener)
  }

  /** Starts ticking every [intervalMs]; when already running, only the interval changes. */
  fun start(intervalMs: Double) {
    if (running) {
      updateInterval(intervalMs)
      return
    }
    this.intervalMs = toInterval(intervalMs)
    running = true
    handler.postDelayed(tick, this.intervalMs)
  }

  /** The next tick comes one new interval from now. */
  fun updateInterval(intervalMs: Double) {
    this.intervalMs = toInterval(intervalMs)
    if (running) {
      handler.removeCallbacks(tick)
      handler.postDelayed(tick, this.intervalMs)
    }
  }

  private fun toInterval(intervalMs: Double): Long = if (intervalMs >= 1) intervalMs.toLong() else DEFAULT_INTERVAL_MS

  companion object {
    private const val DEFAULT_INTERVAL_MS = 1000L

    @Volatile
    private var instance: TimeManager? = null

    @JvmStatic
    fun getInstance(): TimeManager =
      instance ?: synchronized(this) { instance ?: TimeManager().also { instance = it } }
  }
}
