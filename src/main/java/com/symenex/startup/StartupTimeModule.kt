/*
 * Measures startup intervals against a baseline uptime kept in companion-object state. The
 * baseline is set when native code calls markAppLaunch or markApplicationWillEnterForeground.
 * Native code or JS then records three values, each at most once per baseline: the time to the
 * first splash frame, the moment the splash ended, and the time to the first screen render. Every
 * mark needs a baseline first; without one the mark is skipped, and the promise-returning calls
 * reject with NO_LAUNCH_TIME.
 */
package com.symenex.startup

import android.os.SystemClock

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation

@Instrumented
class StartupTimeModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  companion object {
    private const val TAG = "StartupTime"
    /**
     * Baseline from SystemClock.uptimeMillis. It is null until the first reset, and every other
     * value is measured from it.
     */
    private var timeMarkMs: Long? = null
    /**
     * Absolute uptime instant, not a duration; markFirstScreenRender subtracts it from the render
     * time.
     */
    private var splashEndUptimeMs: Long? = null
    /**
     * Cached first-render duration, so repeated calls for the same baseline return the same
     * number.
     */
    private var startupTimeMs: Double? = null

    /**
     * Time from the baseline to the first splash content frame. Set once per baseline by [markSplashFirstFrameNative].
     */
    private var timeToSplashMs: Double? = null

    /**
     * Resets the timing baseline at app launch.
     */
    @JvmStatic
    fun markAppLaunch() {
      resetBaseline("markAppLaunch")
    }

    /**
     * Reset the timing baseline when the app returns to the foreground (MainActivity.onResume).
     */
    @JvmStatic
    fun markApplicationWillEnterForeground() {
      resetBaseline("MainActivity.onResume")
    }

    /**
     * Records the splash end time once per baseline.
     */
    @JvmStatic
    @Synchronized
    fun markSplashDismissedNative() {
      // A dismissal reported before any baseline is ignored rather than measured from zero.
      if (timeMarkMs == null) {
        LogInstrumentation.d(TAG, "markSplashDismissed SKIPPED (no timeMarkMs)")
        return
      }
      // Only the first dismissal after a reset counts; later ones keep the earlier instant.
      if (splashEndUptimeMs != null) {
        LogInstrumentation.d(TAG, "markSplashDismissed SKIPPED (already recorded)")
        return
      }

      splashEndUptimeMs = SystemClock.uptimeMillis()
      LogInstrumentation.d(TAG, "markSplashDismissed splashEndUptimeMs=${splashEndUptimeMs} (splash visible for ${kotlin.math.ceil((splashEndUptimeMs!! - timeMarkMs!!).toDouble())}ms)")
    }

    /**
     * Records the time from the baseline to the first splash frame, once per baseline.
     */
    @JvmStatic
    @Synchronized
    fun markSplashFirstFrameNative() {
      val start = timeMarkMs ?: run {
        LogInstrumentation.d(TAG, "markSplashFirstFrame SKIPPED (no timeMarkMs)")
        return
      }
      if (timeToSplashMs != null) {
        LogInstrumentation.d(TAG, "markSplashFirstFrame SKIPPED (already recorded: ${timeToSplashMs}ms)")
        return
      }
      val end = SystemClock.uptimeMillis()
      // Both operands are whole milliseconds, so ceil only turns the result into a Double. For
      // example, baseline 1000 and frame 1250 give 250.0.
      timeToSplashMs = kotlin.math.ceil((end - start).toDouble())
      LogInstrumentation.d(TAG, "markSplashFirstFrame timeToSplashMs=${timeToSplashMs}ms (OS baseline → first splash frame)")
    }

    @Synchronized
    private fun resetBaseline(source: String) {
      // Clearing the three values here lets a return to the foreground start a fresh measurement
      // cycle.
      timeMarkMs = SystemClock.uptimeMillis()
      splashEndUptimeMs = null
      startupTimeMs = null
      timeToSplashMs = null
      LogInstrumentation.d(TAG, "baseline reset source=$source timeMarkMs=${timeMarkMs}")
    }
  }

  override fun getName(): String = "StartupTimeModule"

  @ReactMethod
  fun markSplashFirstFrame(promise: Promise) {
    synchronized(StartupTimeModule.Companion) {
      markSplashFirstFrameNative()
      // If a frame was already recorded, the native call skips, and the earlier value is resolved
      // instead of a rejection.
      val ms = timeToSplashMs
      if (ms != null) {
        promise.resolve(ms)
      } else {
        promise.reject("NO_LAUNCH_TIME", "App launch time was not recorded")
      }
    }
  }

  /**
   * Called by JS when the Splash Screen is dismissed.
   * Records the splash end time, which markFirstScreenRender then uses as its basis.
   */
  @ReactMethod
  fun markSplashDismissed(promise: Promise) {
    markSplashDismissedNative()
    promise.resolve(null)
  }

  @ReactMethod
  fun markFirstScreenRender(promise: Promise) {
    val ms = synchronized(StartupTimeModule.Companion) {
      val start = timeMarkMs
      if (start == null) {
        null
      } else {
        val computedFresh = startupTimeMs == null
        if (startupTimeMs == null) {
          val end = SystemClock.uptimeMillis()
          // Measures from the splash end when known. With baseline 1000, splash end 3000 and
          // render 3400, the result is 400; without a splash end it is 2400.
          val fromCeil = splashEndUptimeMs ?: start
          startupTimeMs = kotlin.math.ceil((end - fromCeil).toDouble())
        }
        val basis = if (splashEndUptimeMs != null) "splashEnd" else "timeMarkMs"
        LogInstrumentation.d(TAG, "markFirstScreenRender timeToAppStartMs=${startupTimeMs}ms computedFresh=$computedFresh basis=$basis")
        startupTimeMs
      }
    }
    if (ms != null) {
      promise.resolve(ms)
    } else {
      promise.reject("NO_LAUNCH_TIME", "App launch time was not recorded")
    }
  }

  @ReactMethod
  fun getTimeToSplashMs(promise: Promise) {
    val ms = synchronized(StartupTimeModule.Companion) {
      timeToSplashMs
    }
    if (ms != null) {
      promise.resolve(ms)
    } else {
      // Unlike the other methods, a missing value resolves as null instead of rejecting.
      promise.resolve(null)
    }
  }
}
