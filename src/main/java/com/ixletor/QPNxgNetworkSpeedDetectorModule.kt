package com.ixletor

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import converters.toWritableMap
import errors.Error
import errors.createError
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import speedtest.SpeedTestResult
import speedtest.SpeedTestUrls
import speedtester.SpeedTester

@Instrumented
class QPNxgNetworkSpeedDetectorModule(
    private val reactContext: ReactApplicationContext,
) : ReactContextBaseJavaModule(reactContext) {

        private fun sendEvent(
        reactContext: ReactContext?,
        eventName: String,
        params: WritableMap?,
    ) {
        // With no context the event is dropped without any signal to JS.
        if (reactContext == null) {
            return
        }
        LogInstrumentation.d(MODULE_NAME, "sendEvent: >>$eventName<<")
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(eventName, params)
    }

    override fun getName(): String {
        return MODULE_NAME
    }

    /**
     * Starts a network speed test.
     *
     * Converts the provided raw string URLs to URL objects, constructs a [SpeedTestUrls] object,
     * and runs the speed test in a coroutine on the IO dispatcher. Progress updates, successful
     * completion results, and errors are sent back to the UI layer via the corresponding
     * emitter methods (e.g., [emitSpeedProgress], [emitSpeedComplete], [emitSpeedError]).
     * If any URL is missing or blank, a 'NetworkSpeedTestError' event with code 400 is sent instead.
     *
     * @param urls A [ReadableMap] from JS containing the low, medium, and high media URLs for the test.
     */
    @ReactMethod
    fun measureNetworkSpeed(urls: ReadableMap) {
        // A null, blank or malformed entry becomes null and is reported below; any other string
        // goes straight to URL().
        val lowUrl: URL? = urls.getString("low")?.takeIf { it.isNotBlank() }?.let { runCatching { URL(it) }.getOrNull() }
        val mediumUrl: URL? = urls.getString("medium")?.takeIf { it.isNotBlank() }?.let { runCatching { URL(it) }.getOrNull() }
        val highUrl: URL? = urls.getString("high")?.takeIf { it.isNotBlank() }?.let { runCatching { URL(it) }.getOrNull() }

        // All three levels are required; a single missing one sends one error event and starts no
        // test.
        if (lowUrl == null || mediumUrl == null || highUrl == null) {
            val error = createError(
                code = 400,
                message = "Invalid or missing URLs: All quality levels ('low', 'medium', 'high') URLs must be valid.",
            )
            // Validation failures use the 'NetworkSpeedTestError' event, while failures during the
            // test use 'networkSpeedDetectionError', so JS must listen to both names.
            sendEvent(reactContext, "NetworkSpeedTestError", error.toWritableMap())
            return
        }

        val speedTestUrls = SpeedTestUrls(
            lowSrc = lowUrl,
            mediumSrc = mediumUrl,
            highSrc = highUrl,
        )

        // A fresh scope is built on every call and never stored, so nothing here cancels a running
        // test; repeated calls run independent tests side by side. Dispatchers.IO keeps the
        // downloads off the JS bridge thread.
        CoroutineScope(Dispatchers.IO).launch {
            SpeedTester.runSpeedTest(
                speedTestUrls = speedTestUrls,
                onProgress = { mbps, elapsed -> this@QPNxgNetworkSpeedDetectorModule.emitSpeedProgress(mbps, elapsed) },
                onSuccess = { result -> this@QPNxgNetworkSpeedDetectorModule.emitSpeedComplete(result) },
                onError = { speedError -> this@QPNxgNetworkSpeedDetectorModule.emitSpeedError(speedError) },
            )
        }
    }

    /**
     * Emits a 'networkSpeedDetectionInProgress' event to the JS layer with the current speed and elapsed time.
     * @param mbps The current measured speed in Mbps.
     * @param elapsed The elapsed time in milliseconds.
     */
    private fun emitSpeedProgress(mbps: Double, elapsed: Long) {
        val payload = Arguments.createMap().apply {
            putDouble("mbps", mbps)
            // WritableMap has no long setter and JS numbers are doubles; milliseconds stay exact
            // up to 2^53.
            putDouble("elapsed", elapsed.toDouble())
        }
        sendEvent(reactContext, "networkSpeedDetectionInProgress", payload)
    }

    /**
     * Emits the final 'networkSpeedDetectionComplete' event to the JS layer with the test results.
     * @param result The [SpeedTestResult] from the completed test.
     */
    private fun emitSpeedComplete(result: SpeedTestResult) {
        val payload = Arguments.createMap().apply {
            putDouble("averageSpeedMbps", result.averageSpeedMbps)
            putDouble("averageDnsResolutionTimeMs", result.averageDnsResolutionTimeMs)
            putDouble("totalTestDurationMs", result.totalTestDurationMs)
        }
        sendEvent(reactContext, "networkSpeedDetectionComplete", payload)
    }

    /**
     * Emits a 'networkSpeedDetectionError' event to the JS layer when the test fails.
     * @param speedError The [Error] that occurred.
     */
    private fun emitSpeedError(speedError: Error) {
        sendEvent(reactContext, "networkSpeedDetectionError", speedError.toWritableMap())
    }

    companion object {
        /**
         * JS looks the module up in NativeModules by this exact string.
         */
        private const val MODULE_NAME = "QPNxgNetworkSpeedDetector"
    }
}
