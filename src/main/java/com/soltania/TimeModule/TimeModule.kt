/*
 * Relays ticks from the shared TimeManager to JS as onTimeManagerTick events that carry the
 * current time in milliseconds. startTimeManager subscribes this module and starts the manager,
 * while stopTimeManager and module teardown only unsubscribe it. Events are sent only while the
 * addListener and removeListeners hooks, which the React Native event emitter calls, report JS
 * listeners.
 */
package com.soltania.TimeModule

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation

@Instrumented
class TimeModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext), TimeManager.TimeManagerListener {
  
  companion object {
    private const val TAG = "TimeModule"
    private const val EVENT_TIME_TICK = "onTimeManagerTick"
    const val NAME = "TimeModule"
  }
  
  // Singleton time manager
  private val timeManager: TimeManager = TimeManager.getInstance()

  // Track if JS has listeners
  private var hasListeners = false

  override fun getName(): String {
    return NAME
  }
  
  override fun onCatalystInstanceDestroy() {
    super.onCatalystInstanceDestroy()
    timeManager.removeListener(this)
    LogInstrumentation.d(TAG, "⏰ TimeModule: Module destroyed, cleaned up")
  }
  
  // TimeManagerListener implementation
  override fun onTimeManagerTick() {
    // Ticks that arrive with no JS listener are dropped, not emitted.
    if (!hasListeners) return

    val params = Arguments.createMap().apply {
      // The timestamp is sent as a double because the bridge map has no long type.
      putDouble("timestamp", System.currentTimeMillis().toDouble())
    }

    try {
      reactApplicationContext
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        .emit(EVENT_TIME_TICK, params)
    } catch (e: Exception) {
      // A failed emit is only logged, so later ticks are still delivered.
      LogInstrumentation.e(TAG, "⏰ TimeModule: Error sending event: ${e.message}")
    }
  }
  
  @ReactMethod(isBlockingSynchronousMethod = false)
  fun startTimeManager(intervalMs: Double) {
    LogInstrumentation.d(TAG, "⏰ TimeModule: Starting time manager with interval ${intervalMs}ms")
    timeManager.addListener(this)
    timeManager.start(intervalMs)
  }

  @ReactMethod(isBlockingSynchronousMethod = false)
  fun stopTimeManager() {
    LogInstrumentation.d(TAG, "⏰ TimeModule: Stopping time manager")
    // Only this module is unsubscribed; the manager is not told to stop.
    timeManager.removeListener(this)
  }
  
  @ReactMethod(isBlockingSynchronousMethod = false)
  fun updateInterval(intervalMs: Double) {
    LogInstrumentation.d(TAG, "⏰ TimeModule: Updating interval to ${intervalMs}ms")
    timeManager.updateInterval(intervalMs)
  }

  @ReactMethod
  fun addListener(eventName: String) {
    hasListeners = true
    LogInstrumentation.d(TAG, "⏰ TimeModule: Added listener for $eventName")
  }

  @ReactMethod
  fun removeListeners(count: Int) {
    // The flag becomes count > 0, so removeListeners(0) turns events off, while any positive count
    // leaves them on.
    hasListeners = count > 0
    LogInstrumentation.d(TAG, "⏰ TimeModule: Removed listeners, hasListeners: $hasListeners")
  }
}
