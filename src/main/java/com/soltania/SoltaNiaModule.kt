/*
 * Exposes one synchronous multiply call to JS under the name SoltaNia.
 */
package com.soltania

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule

@ReactModule(name = SoltaNiaModule.NAME)
class SoltaNiaModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String {
    return NAME
  }

  /**
   * Being blocking and synchronous, JS gets the product as a direct return value rather than a
   * promise; for example, multiply(2, 3.5) returns 7.0.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  fun multiply(a: Double, b: Double): Double {
    return a * b
  }

  companion object {
    const val NAME = "SoltaNia"
  }
}
