/*
 * Bridge module whose single method initializes the ads SDK on the UI thread. It settles the
 * promise only after that call returns or throws.
 */
package com.ixletor

import ads.AdsSdk
import android.app.Application
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil

/**
 * Native module for Google DAI SDK operations
 */
class QPNxgGoogleDAIModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
  companion object {
    private const val MODULE_NAME = "QPNxgGoogleDAI"
  }

  override fun getName(): String = MODULE_NAME

  @ReactMethod
  fun initialize(promise: Promise) {
    // The promise is settled inside the block, so JavaScript waits until initialization has
    // actually run on the main thread.
    UiThreadUtil.runOnUiThread {
      try {
        // Initialize IMA SDK on main thread
        AdsSdk.initialize(reactContext.applicationContext as Application)
        promise.resolve(null)
      } catch (e: Exception) {
        promise.reject("IMA_INITIALIZATION_ERROR", e.message ?: "Failed to initialize IMA SDK", e)
      }
    }
  }
}
