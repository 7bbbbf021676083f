/*
 * Exposes a React Native native module named BraveDex whose one method multiplies two numbers and
 * returns the product through a promise.
 */
package com.bravedex

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class BraveDexModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String {
    return NAME
  }

  @ReactMethod
  fun multiply(a: Double, b: Double, promise: Promise) {
    // The promise is always resolved and never rejected.
    promise.resolve(a * b)
  }

  companion object {
    const val NAME = "BraveDex"
  }
}
