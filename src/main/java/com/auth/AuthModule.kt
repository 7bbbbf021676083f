/*
 * Exposes a React Native native module registered as "Auth". Its only bridge method multiplies two
 * numbers and resolves the product.
 */
package com.auth

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class AuthModule internal constructor(context: ReactApplicationContext) :
  ReactContextBaseJavaModule(context) {

  override fun getName(): String {
    return NAME
  }

  @ReactMethod
  fun multiply(a: Double, b: Double, promise: Promise) {
    // Never rejects; NaN or infinite products are resolved as they are.
    promise.resolve(a * b)
  }

  companion object {
    const val NAME = "Auth"
  }
}
