/*
 * Registers a JavaScript module named "Player" whose one method resolves its promise with the
 * product of two numbers; for example, 2.5 and 4 give 10.0.
 */
package com.player

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class PlayerModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

  companion object {
    const val NAME = "Player"
  }

  override fun getName(): String = NAME

  @ReactMethod
  fun multiply(a: Double, b: Double, promise: Promise) {
    promise.resolve(a * b)
  }
}
