/*
 * Exposes Google Cast to JavaScript as the native module named "Cast". On startup it obtains the
 * shared CastContext and forwards every cast state change to JS as an onCastStateChanged event,
 * and its promise-based methods read the current state on request. All CastContext work is posted
 * to the UI thread. Because initialize runs asynchronously, the query methods fall back to
 * CastContext.getSharedInstance when the cached castContext is still null. The remaining methods
 * open ExpandedControlsActivity, or tap the first MediaRouteButton found in the current activity's
 * views to open the device picker.
 */
package com.player

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.mediarouter.app.MediaRouteButton
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import com.player.views.ExpandedControlsActivity

@Instrumented
class CastModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * Set by initialize on the UI thread. It stays null if getSharedInstance threw there, which is
     * why the query methods look the context up again themselves.
     */
    private var castContext: CastContext? = null
    /**
     * Kept so invalidate can remove the same listener instance that initialize registered.
     */
    private var castStateListener: CastStateListener? = null

    companion object {
        /**
         * Name under which JavaScript reaches this module, returned by getName.
         */
        const val NAME = "Cast"
    }

    override fun getName(): String = NAME

    override fun initialize() {
        super.initialize()
        // CastContext operations run on the UI thread
        UiThreadUtil.runOnUiThread {
            try {
                // If this throws, the catch below leaves both fields null, and no state events are
                // emitted for the module's lifetime.
                castContext = CastContext.getSharedInstance(reactApplicationContext)

                // Register cast state listener
                castStateListener = CastStateListener { state ->
                    sendCastStateEvent(state)
                }
                // The !! holds because the listener was assigned on the line just above.
                castContext?.addCastStateListener(castStateListener!!)
                LogInstrumentation.d("Cast", "CastStateListener registered successfully")
            } catch (e: Exception) {
                LogInstrumentation.e("Cast", "Failed to initialize CastContext: ${e.message}", e)
            }
        }
    }

    override fun invalidate() {
        super.invalidate()
        // CastContext operations run on the UI thread
        UiThreadUtil.runOnUiThread {
            // Does nothing if initialize never created the listener. Neither field is cleared
            // afterwards.
            castStateListener?.let {
                try {
                    castContext?.removeCastStateListener(it)
                    LogInstrumentation.d("Cast", "CastStateListener removed")
                } catch (e: Exception) {
                    LogInstrumentation.e("Cast", "Failed to remove CastStateListener: ${e.message}", e)
                }
            }
        }
    }

    /**
     * Recursively find MediaRouteButton in view hierarchy
     */
    private fun findMediaRouteButton(view: View?): MediaRouteButton? {
        // Depth-first, pre-order search. A view is tested before its children, and children are
        // tried in index order, so with several buttons on screen the one earliest in the tree is
        // returned.
        if (view == null) return null

        // Found the button!
        if (view is MediaRouteButton) {
            return view
        }

        // If this is a ViewGroup, search its children
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val result = findMediaRouteButton(view.getChildAt(i))
                if (result != null) {
                    return result
                }
            }
        }

        return null
    }

    /**
     * Check if ChromeCast/Cast button is ready/available
     * Returns detailed logs about button initialization
     */
    @ReactMethod
    fun isChromeCastButtonAvailable(promise: Promise) {
        // CastContext operations run on the UI thread
        UiThreadUtil.runOnUiThread {
            try {
                // Check CastContext initialization
                var context: CastContext? = castContext
                
                // Falls back to the shared instance when initialize has not cached it yet or
                // failed there. A second failure is swallowed, so the method resolves false
                // instead of rejecting.
                if (context == null) {
                    // Try to get shared instance directly (CastContext is a singleton)
                    try {
                        context = CastContext.getSharedInstance(reactApplicationContext)
                    } catch (_: Exception) {
                        // CastContext not initialized
                        context = null
                    }
                }
                
                val isSDKInitialized: Boolean = context != null

                // Get cast state from context if available
                val castState: Int = if (context != null) {
                    // Without a context, the state defaults to NO_DEVICES_AVAILABLE; the state
                    // feeds only the log lines below.
                    context.castState
                } else {
                    CastState.NO_DEVICES_AVAILABLE
                }

                val castStateDescription: String = getCastStateDescription(castState)

                // Button is considered available when the SDK is initialized
                val isAvailable: Boolean = isSDKInitialized

                // Detailed logging
                LogInstrumentation.d("Cast", "ChromeCast button available: $isAvailable")
                LogInstrumentation.d("Cast", "  - SDK Initialized: $isSDKInitialized")
                LogInstrumentation.d("Cast", "  - Cast State: $castState - $castStateDescription")

                // Resolves true whenever a CastContext exists, whatever the cast state. For
                // example, an initialized SDK with state NO_DEVICES_AVAILABLE still yields true.
                promise.resolve(isAvailable)
            } catch (e: Exception) {
                LogInstrumentation.e("Cast", "Failed to check cast button availability: ${e.message}", e)
                // Rejection comes only from unexpected exceptions, since a missing CastContext is
                // already handled above.
                promise.reject("BUTTON_CHECK_ERROR", "Failed to check cast button availability: ${e.message}", e)
            }
        }
    }

    /**
     * Check if currently connected to a Cast device
     */
    @ReactMethod
    fun isConnected(promise: Promise) {
        // CastContext operations run on the UI thread
        UiThreadUtil.runOnUiThread {
            try {
                // Unlike isChromeCastButtonAvailable, a getSharedInstance failure here is not
                // caught locally, so it rejects the promise with CONNECTION_CHECK_ERROR.
                val currentCastContext = castContext ?: CastContext.getSharedInstance(reactApplicationContext)

                val state = currentCastContext.castState
                // Only CONNECTED counts, so a session that is still CONNECTING resolves false.
                val isConnected = state == CastState.CONNECTED

                promise.resolve(isConnected)
                LogInstrumentation.d("Cast", "Cast connection status: $isConnected")
            } catch (e: Exception) {
                LogInstrumentation.e("Cast", "Failed to check connection status: ${e.message}", e)
                promise.reject("CONNECTION_CHECK_ERROR", "Failed to check connection status: ${e.message}", e)
            }
        }
    }

    /**
     * Runs on the calling thread rather than being posted to the UI thread, and gives JS no
     * result; failures are only logged.
     */
    @ReactMethod
    fun startCastControlActivity() {
        try {
            val context = reactApplicationContext
            val intent = Intent(context, ExpandedControlsActivity::class.java)
            // NEW_TASK is required because the start comes from the application context, not from
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            LogInstrumentation.e("Cast", "Failed to start Cast control activity: ${e.message}", e)
        }
    }

    /**
     * Manually trigger the Cast device picker dialog
     * This finds the MediaRouteButton in the current view's hierarchy and triggers its click
     */
    @ReactMethod
    fun showCastDevicePicker() {
        // UI operations run on the UI thread
        UiThreadUtil.runOnUiThread {
            try {
                val context = reactApplicationContext
                // Get the current activity
                val activity = currentActivity
                
                // With no foreground activity there is no view tree to search. The return leaves
                // only the posted lambda, and JS receives no signal in this or any other outcome.
                if (activity == null) {
                    LogInstrumentation.e("Cast", "Cannot show Cast picker: Current activity is null")
                    return@runOnUiThread
                }

                // Ensure CastContext is available
                try {
                    // Only checks that the shared instance can be obtained; the returned value is
                    // discarded.
                    CastContext.getSharedInstance(context)
                } catch (e: Exception) {
                    LogInstrumentation.e("Cast", "CastContext not initialized: ${e.message}", e)
                    return@runOnUiThread
                }

                // Try to find the MediaRouteButton in the current view hierarchy
                // Start from the root view of the activity
                val rootView = activity.window.decorView.rootView
                // Searches the whole window, so any MediaRouteButton rendered on the current
                // screen is used. If none exists, nothing opens.
                val mediaRouteButton = findMediaRouteButton(rootView)

                if (mediaRouteButton != null) {
                    // Check if button is visible and enabled before clicking
                    if (mediaRouteButton.visibility == View.VISIBLE && mediaRouteButton.isEnabled == true) {
                        LogInstrumentation.d("Cast", "Found existing MediaRouteButton, triggering click")
                        // performClick runs the button's own click handling, which opens the
                        // picker. Its return value is only logged.
                        val clickResult = mediaRouteButton.performClick()
                        LogInstrumentation.d("Cast", "performClick() returned: $clickResult")
                    } else {
                        val visibility = mediaRouteButton.visibility
                        val isEnabled = mediaRouteButton.isEnabled
                        LogInstrumentation.w("Cast", "MediaRouteButton found but not visible or enabled. Visibility: $visibility, Enabled: $isEnabled")
                    }
                } else {
                    LogInstrumentation.w("Cast", "No MediaRouteButton found in view hierarchy")
                }
            } catch (e: Exception) {
                LogInstrumentation.e("Cast", "Failed to show Cast device picker: ${e.message}", e)
                e.printStackTrace()
            }
        }
    }

    // Helper function to get human-readable cast state description
    private fun getCastStateDescription(state: Int): String {
        // Maps the four CastState constants to their names; any other value gives UNKNOWN.
        return when (state) {
            CastState.NO_DEVICES_AVAILABLE -> "NO_DEVICES_AVAILABLE"
            CastState.NOT_CONNECTED -> "NOT_CONNECTED"
            CastState.CONNECTING -> "CONNECTING"
            CastState.CONNECTED -> "CONNECTED"
            else -> "UNKNOWN"
        }
    }

    // Send cast state changed event to JS
    private fun sendCastStateEvent(state: Int) {
        try {
            // The event carries only the raw integer state, without the description that
            // getCastState adds.
            val params = Arguments.createMap().apply {
                putInt("castState", state)
            }

            // Any failure to reach the JS emitter is only logged, so that state change goes
            // unreported to JS.
            reactApplicationContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit("onCastStateChanged", params)

            LogInstrumentation.d("Cast", "Cast state changed: $state")
        } catch (e: Exception) {
            LogInstrumentation.e("Cast", "Failed to send cast state event: ${e.message}", e)
        }
    }

    /**
     * Get the current cast state
     */
    @ReactMethod
    fun getCastState(promise: Promise) {
        // CastContext operations run on the UI thread
        UiThreadUtil.runOnUiThread {
            try {
                // Uses the same fallback and rejection behaviour as isConnected.
                val currentCastContext = castContext ?: CastContext.getSharedInstance(reactApplicationContext)

                val state = currentCastContext.castState
                // For example, a connected session resolves castState equal to CastState.CONNECTED
                // with castStateDescription "CONNECTED".
                val result = Arguments.createMap().apply {
                    putInt("castState", state)
                    putString("castStateDescription", getCastStateDescription(state))
                }

                promise.resolve(result)
                LogInstrumentation.d("Cast", "Current cast state: $state")
            } catch (e: Exception) {
                LogInstrumentation.e("Cast", "Failed to get cast state: ${e.message}", e)
                promise.reject("CAST_STATE_ERROR", "Failed to get cast state: ${e.message}", e)
            }
        }
    }
}
