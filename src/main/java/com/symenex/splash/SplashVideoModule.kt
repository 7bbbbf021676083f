package com.symenex.splash

import android.content.Context

import androidx.core.content.edit

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation

/**
 * React Native module for managing splash screen state
 * Provides functionality to check if splash screen was shown and configure videos
 */
@Instrumented
class SplashVideoModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    init {
        // Store reactContext statically so native code can send JS events (see emitSplashStatusChanged)
        reactContextRef = reactContext
    }

    companion object {
        private const val REASON_KEY = "splash_reason"

        private const val PREFS_NAME = "SplashVideoPrefs"
        private const val STATUS_KEY = "splash_status"
        private const val TIMESTAMP_KEY = "splash_timestamp"

        const val SPLASH_SCREEN_ID_KEY = "SplashVideoID"
        private const val TAG = "SplashVideoModule"
        private const val SPLASH_STATUS_CHANGED_EVENT = "SplashStatusChanged"

        /** Reference to reactContext so native code can send events to JS via DeviceEventEmitter */
        private var reactContextRef: ReactApplicationContext? = null

        /**
         * Emit SplashStatusChanged event to JS.
         * Safe to call from native; skipped when no reactContext is available.
         *
         * @param status status to report
         * @param reason optional reason
         */
        fun emitSplashStatusChanged(status: SplashStatus, reason: String? = null) {
            // Copied to a local so the null check and the emit use the same value. The property is
            // a mutable var that invalidate can null out.
            val ctx = reactContextRef
            if (ctx == null) {
                LogInstrumentation.w(TAG, "\ud83d\udca6 emitSplashStatusChanged: reactContext not available, skipping event")
                return
            }
            val params: WritableMap = Arguments.createMap()
            params.putString("status", status.label)
            if (reason != null) {
                params.putString("reason", reason)
            }
            // If no emitter is returned, nothing is sent, but the debug line below is still
            // logged.
            ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                ?.emit(SPLASH_STATUS_CHANGED_EVENT, params)
            LogInstrumentation.d(TAG, "\ud83d\udca6 emitSplashStatusChanged status=${status.label} reason=$reason")
        }

        /**
         * Save splash screen status to SharedPreferences
         */
        fun saveSplashStatus(context: Context, status: SplashStatus, reason: String? = null) {
            val sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            // The androidx edit block applies asynchronously by default, so the write may not be
            // on disk when this returns.
            sharedPreferences.edit {
                putString(STATUS_KEY, status.label)
                // Passing a null reason removes the key, so an earlier reason never outlives a
                // status saved without one.
                putString(REASON_KEY, reason)
                putLong(TIMESTAMP_KEY, System.currentTimeMillis())
            }
            LogInstrumentation.d(TAG, "\ud83d\udca6 Saved splash status: ${status.label}${if (reason != null) ", reason: $reason" else ""}")
        }

        /**
         * Reset splash status to unknown when app launches
         */
        fun resetForAppLaunch(context: Context) {
            val sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            sharedPreferences.edit {
                // With the key gone, getSplashState falls back to the UNKNOWN label.
                remove(STATUS_KEY) // Reset to unknown
                putString(REASON_KEY, "app_launch_reset")
                putLong(TIMESTAMP_KEY, System.currentTimeMillis())
                // Clear the splash screen ID stored for the previous session
                remove(SPLASH_SCREEN_ID_KEY)
            }
            LogInstrumentation.d(TAG, "\ud83d\udca6 Reset splash status for app launch")
        }
    }

    /**
     * The static reference is overwritten by every new instance, so events always go through the
     * most recently created module's context.
     */
    override fun getName(): String = "SplashVideoModule"

    /**
     * Splash status values stored in SharedPreferences and reported to JS.
     * UNKNOWN is reported when no status is stored.
     */
    enum class SplashStatus(val label: String) {
        /**
         * These labels are what gets persisted and sent to JS. Renaming one changes the string JS
         * receives.
         */
        SHOWN("shown"),
        DISMISSED("dismissed"),
        FAILED("failed"),
        UNKNOWN("unknown");
    }

    /**
     * Configure splash video settings from JavaScript
     * 
     * @param config ReadableMap containing all configuration parameters
     * @param promise Promise to resolve or reject based on the operation result
     */
    @ReactMethod
    fun configureSplashVideo(config: ReadableMap, promise: Promise) {
        try {
            // Validate required parameters
            if (!config.hasKey("baseURL") || !config.hasKey("region") || 
                !config.hasKey("deviceType") || !config.hasKey("cohort") ||
                !config.hasKey("profileType") || !config.hasKey("client") || 
                !config.hasKey("pageSize")) {
                // hasKey is true even for a null value, which is why a separate null check
                // follows. pageSize must arrive as a string: getString on another type throws and
                // ends up as CONFIG_ERROR.
                promise.reject("INVALID_CONFIG", "Missing required configuration parameters")
                return
            }

            // Extract configuration values from ReadableMap
            val baseURL = config.getString("baseURL")
            val region = config.getString("region")
            val deviceType = config.getString("deviceType")
            val cohort = config.getString("cohort")
            val profileType = config.getString("profileType")
            val client = config.getString("client")
            val pageSize: String? = config.getString("pageSize")

            // Get orientation parameter (optional, with default fallback)
            val orientation: String = if (config.hasKey("orientation")) {
                // A present but null orientation also falls back to "default".
                config.getString("orientation") ?: "default"
            } else {
                "default"
            }

            // Convert orientation string to SplashOrientation
            val splashOrientation = SplashOrientation.fromValue(orientation)

            // Validate that critical strings are not null
            if (baseURL == null || region == null || deviceType == null ||
                cohort == null || profileType == null || client == null ||
                pageSize == null
            ) {
                promise.reject("INVALID_CONFIG", "Configuration parameters cannot be null")
                return
            }

            // Create SplashConfig object with extracted values
            val splashConfig = SplashConfigs.SplashConfig(
                baseURL = baseURL,
                region = region,
                deviceType = deviceType,
                cohort = cohort,
                profileType = profileType,
                client = client,
                pageSize = pageSize,
                orientation = splashOrientation
            )

            // Update configuration singleton
            val configStore = SplashConfigStore.getInstance(reactContext)
            configStore.update(splashConfig)

            // Success is resolved only after update and flush return. Any exception from either
            // becomes CONFIG_ERROR instead.
            configStore.flush()

            // Create success response
            val response: WritableMap = Arguments.createMap()
            response.putBoolean("success", true)
            response.putString("message", "Splash video configuration applied successfully")

            promise.resolve(response)

        } catch (e: Exception) {
            LogInstrumentation.e(TAG, "\ud83d\udca6 Error configuring splash video: ${e.message}")
            // e.message can be null, so JS may get a rejection with no message text.
            promise.reject("CONFIG_ERROR", e.message, e)
        }
    }

    /**
     * Overrides the invalidate method to clean up resources
     * This method is called when the module is being destroyed
     */
    override fun invalidate() {
        super.invalidate()

        // Clear static reference when module is destroyed
        if (reactContextRef == reactContext) {
            // Cleared only while it still points at this module's context. A newer instance may
            // already have replaced it in init, and clearing that one would silence its events.
            reactContextRef = null
        }
    }

    /**
     * Get splash screen state from SharedPreferences with details
     *
     * Resolves the promise with a map of status, reason, timestamp and splashScreenId
     */
    @ReactMethod
    fun getSplashState(promise: Promise) {
        try {
            val sharedPreferences = reactContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

            val state: WritableMap = Arguments.createMap()
            // This is the default when nothing is stored, for example right after
            // resetForAppLaunch.
            state.putString("status", sharedPreferences.getString(STATUS_KEY, SplashStatus.UNKNOWN.label))
            state.putString("reason", sharedPreferences.getString(REASON_KEY, null))
            // WritableMap has no long type. Epoch milliseconds stay far below 2^53, so the double
            // is exact. The value is 0 when no status was ever saved.
            state.putDouble("timestamp", sharedPreferences.getLong(TIMESTAMP_KEY, 0L).toDouble())
            // This is null after resetForAppLaunch until the ID is stored again for the new
            // session.
            state.putString("splashScreenId", sharedPreferences.getString(SPLASH_SCREEN_ID_KEY, null))

            promise.resolve(state)
        } catch (e: Exception) {
            LogInstrumentation.e(TAG, "\ud83d\udca6 Error getting splash state: ${e.message}")
            promise.reject("GET_STATE_ERROR", e.message, e)
        }
    }
}
