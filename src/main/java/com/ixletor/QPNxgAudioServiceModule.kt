/*
 * Gives JS one promise-based call that starts AudioService and resolves with null once start
 * returns, under the module name QPNxgAudioService.
 */
package com.ixletor

import audio.AudioService
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

// React Native bridge that lets JS start the audio service
class QPNxgAudioServiceModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String {
        return MODULE_NAME
    }
    @ReactMethod
    fun startAudioService(promise: Promise) {
        AudioService.start()
        promise.resolve(null)
    }
    companion object {
        private const val MODULE_NAME = "QPNxgAudioService"
    }
}
