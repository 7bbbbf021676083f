/*
 * Keeps at most one Broadpeak configuration alive for JS. initWithConfig builds it with
 * ZenmetorSessionFactory and registers it with BroadpeakSessions, isConfigured reports whether one
 * is held, and dispose clears the sessions and forgets it. The held config is shared state, so a
 * new config only takes effect if dispose runs before the next initWithConfig.
 */
package com.ixletor

import android.annotation.SuppressLint
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import com.ixletor.playback.ZenmetorSessionFactory
import session.BroadpeakSessions
import config.BroadpeakConfig

@Instrumented
class QPNxgZenmetorSessionManager(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

    /**
     * Non-null from the first successful initWithConfig until dispose; isConfigured reports
     * whether it is set.
     */
    private var zenmetorInitializationData: BroadpeakConfig? = null

  @ReactMethod(isBlockingSynchronousMethod = false)
  @SuppressLint("LongLogTag")
  fun initWithConfig(config: ReadableMap, promise: Promise) {
      LogInstrumentation.d(MODULE_NAME, "initWithConfig:" + config)
    // A second call before dispose ignores the new config and still resolves, so the first config
    // stays registered.
    if (zenmetorInitializationData == null) {
      val zenmetor = ZenmetorSessionFactory.create(config, reactContext)
      zenmetorInitializationData = zenmetor
      BroadpeakSessions.register(zenmetor!!)
    }
    promise.resolve(null)
  }

    @ReactMethod(isBlockingSynchronousMethod = false)
    fun isConfigured(promise: Promise) {
        LogInstrumentation.d(MODULE_NAME, "isConfigured " +( zenmetorInitializationData != null))
        promise.resolve(zenmetorInitializationData != null)
    }

    @ReactMethod(isBlockingSynchronousMethod = false)
    fun dispose(promise: Promise) {
        LogInstrumentation.d(MODULE_NAME, "dispose")
        BroadpeakSessions.clear()
        zenmetorInitializationData = null
        promise.resolve(null)
    }

  override fun getName(): String {
    return MODULE_NAME
  }

  companion object {
    private const val MODULE_NAME = "QPNxgZenmetorSessionManager"
  }
}
