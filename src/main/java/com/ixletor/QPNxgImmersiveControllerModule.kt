/*
 * Bridge module that turns immersive mode on or off for the current activity. Each method
 * schedules the change on that activity's UI thread and resolves immediately.
 */
package com.ixletor

import immersive.ImmersiveMode
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class QPNxgImmersiveControllerModule(private val reactContext: ReactApplicationContext): ReactContextBaseJavaModule(reactContext) {
  companion object {
    private const val MODULE_NAME = "QPNxgImmersiveController"
  }

  override fun getName(): String = MODULE_NAME

  @ReactMethod
  fun setupImmersiveMode(promise: Promise) {
    val currentActivity = reactContext.currentActivity
    // With no current activity nothing is scheduled, yet the promise below still resolves.
    currentActivity?.runOnUiThread {
      ImmersiveMode.setup(currentActivity)
    }

    // Resolving happens before the posted block runs, so settlement does not confirm the mode
    // changed.
    promise.resolve(null)
  }

  @ReactMethod
  fun revertImmersiveMode(promise: Promise) {
    val currentActivity = reactContext.currentActivity
    currentActivity?.runOnUiThread {
      ImmersiveMode.revert(currentActivity)
    }

    promise.resolve(null)
  }
}
