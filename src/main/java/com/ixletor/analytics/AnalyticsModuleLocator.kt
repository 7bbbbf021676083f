package com.ixletor.analytics

import com.facebook.react.bridge.ReactContext

/**
 * Finds the app's QPNxgAnalyticsModule, which holds the analytics sessions that the playback, user and
 * download session modules report to; null until React Native has created it.
 */
object AnalyticsModuleLocator {
    fun locate(reactContext: ReactContext): QPNxgAnalyticsModule? =
        if (reactContext.hasActiveReactInstance()) reactContext.getNativeModule(QPNxgAnalyticsModule::class.java) else null

    fun getAnalyticsModule(reactContext: ReactContext): QPNxgAnalyticsModule? = locate(reactContext)
}
