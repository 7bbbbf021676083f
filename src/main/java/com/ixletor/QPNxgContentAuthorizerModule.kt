/*
 * A React Native bridge module that exposes one shared ContentAuthorizer to JavaScript through
 * promise-based methods. initWithConfig builds the authorizer and stores it in the companion
 * object, and dispose clears it. Every other method rejects while no authorizer is stored. The
 * registration and playback calls run on a coroutine scope and settle their promise from that
 * coroutine, either with a converted payload or with code "-1" and an error payload.
 */
package com.ixletor

import authorization.ContentAuthorizer
import bridge.toAuthorizerConfig
import bridge.toContentAuthorizationPayload
import bridge.toErrorPayload
import bridge.toPartnerAuthorizationPayload
import bridge.toPartnerPlatformAsset
import bridge.toPlatformAsset
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import results.Result as Outcome

@Instrumented
class QPNxgContentAuthorizerModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    /**
     * Runs on the Default dispatcher with a SupervisorJob, so a coroutine that fails does not
     * cancel the other calls launched on this scope.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    companion object {
        private const val MODULE_NAME = "QPNxgContentAuthorizer"

        // Shared by all module instances; set by initWithConfig and cleared by dispose.
        private var contentAuthorizer: ContentAuthorizer? = null

        // Lets other native code reach the same authorizer the bridge uses. It returns null before
        // initWithConfig succeeds and after dispose.
        fun getAuthorizer(): ContentAuthorizer? {
            return contentAuthorizer
        }
    }

    override fun getName(): String {
        return MODULE_NAME
    }

    @ReactMethod
    fun invalidateClientToken(promise: Promise) {
        // The token is invalidated synchronously on the bridge thread, and the promise then
        // resolves with null.
        contentAuthorizer?.let {
            it.invalidateClientToken()
            promise.resolve(null)
        } ?: run {
            promise.reject(IllegalStateException("contentAuthorizer is not configured"))
        }
    }

    @ReactMethod
    fun isConfigured(promise: Promise) {
        promise.resolve(contentAuthorizer != null)
    }

    @ReactMethod
    fun initWithConfig(config: ReadableMap, promise: Promise) {
        LogInstrumentation.i(MODULE_NAME, "initWithConfig")
        // Only one configuration is accepted. A second call rejects until dispose sets the
        // reference back to null.
        if (contentAuthorizer == null) {
            try {
                // Only RuntimeException is caught here, so a conversion or builder failure of that
                // kind becomes a rejection and leaves the authorizer null.
                val nativeConfig = config.toAuthorizerConfig()
                val restClient = nativeConfig.platformClient
                // The builder gets the application context rather than the React context, so the
                // shared authorizer is not tied to this module's context.
                contentAuthorizer = ContentAuthorizer.Builder(
                    reactContext.applicationContext,
                    nativeConfig.endpointConfiguration,
                    nativeConfig.clientConfiguration,
                    nativeConfig.deviceConfiguration,
                    nativeConfig.sessionConfiguration
                ).platformClient(restClient).build()
                promise.resolve(null)
            } catch (exception: RuntimeException) {
                promise.reject(exception)
            }
        } else {
            promise.reject(IllegalStateException("contentAuthorizer already configured."))
        }
    }

    @ReactMethod
    fun ensureClientRegistration(promise: Promise) {
        contentAuthorizer?.let {
            // The call runs inside a coroutine on the Default dispatcher, so the promise is
            // settled from that thread and not from the bridge thread.
            coroutineScope.launch {
                when (val registrationResult = it.ensureClientRegistration()) {
                    is Outcome.Success -> {
                        LogInstrumentation.v(MODULE_NAME, "clientRegistration success")
                        promise.resolve(null)
                    }

                    is Outcome.Failure -> {
                        LogInstrumentation.v(MODULE_NAME, "clientRegistration failure")
                        promise.reject(
                            "-1",
                            registrationResult.error.toErrorPayload()
                        )
                    }
                }
            }
        } ?: run {
            promise.reject(IllegalStateException("contentAuthorizer is not configured"))
        }
    }

    @ReactMethod
    fun authorizePlayback(
        platformAssetMap: ReadableMap,
        headers: ReadableMap?,
        promise: Promise
    ) {
        LogInstrumentation.v(MODULE_NAME, "authorizePlayback")
        // Each header value is put into a string template, so a null value is stored as the text
        // "null". For example, {"X-Id": null} becomes "X-Id" mapped to "null".
        val headersMap = HashMap<String, String>()
        headers?.run {
            val iterator = keySetIterator()
            while (iterator.hasNextKey()) {
                val key = iterator.nextKey()
                headersMap[key] = "${getString(key)}"
            }
        }
        // The authorizer is captured as it before launch, so a dispose that runs later does not
        // affect this call once it has started.
        contentAuthorizer?.let {
            // The asset is converted on the calling thread. Nothing here catches an exception from
            // the conversion, so it is not turned into a rejection.
            val asset = platformAssetMap.toPlatformAsset()
            coroutineScope.launch {
                LogInstrumentation.v(MODULE_NAME, "launched - authorizePlayback")
                when (val authPlaybackResult = it.authorizePlayback(asset, headersMap)) {
                    is Outcome.Success -> {
                        LogInstrumentation.v(
                            MODULE_NAME,
                            "success_result received"
                        )
                        promise.resolve(authPlaybackResult.value.toContentAuthorizationPayload())
                    }

                    is Outcome.Failure -> {
                        LogInstrumentation.v(
                            MODULE_NAME,
                            "failure_result = ${authPlaybackResult.error}"
                        )
                        promise.reject(
                            "-1",
                            authPlaybackResult.error.toErrorPayload()
                        )
                    }
                }
            }
        } ?: run {
            promise.reject(IllegalStateException("contentAuthorizer is not configured"))
        }
    }

    @ReactMethod
    fun authorizePartnerPlayback(
        partnerPlatformAssetMap: ReadableMap,
        headers: ReadableMap?,
        promise: Promise
    ) {
        LogInstrumentation.v(MODULE_NAME, "authorizePartnerPlayback")
        // Header flattening matches authorizePlayback: null values become the text "null".
        val headersMap = HashMap<String, String>()
        headers?.run {
            val iterator = keySetIterator()
            while (iterator.hasNextKey()) {
                val key = iterator.nextKey()
                headersMap[key] = "${getString(key)}"
            }
        }
        contentAuthorizer?.let {
            // A null conversion result rejects the promise, and the return exits
            // authorizePartnerPlayback itself, because let is inline. No coroutine is launched in
            // that case.
            val asset = partnerPlatformAssetMap.toPartnerPlatformAsset() ?: run {
                promise.reject(IllegalStateException("Invalid or missing Platform Asset parameters"))
                return
            }
            coroutineScope.launch {
                LogInstrumentation.v(MODULE_NAME, "launched - authorizePartnerPlayback")
                when (val authPartnerPlaybackResult = it.authorizePartnerPlayback(asset, headersMap)) {
                    is Outcome.Success -> {
                        LogInstrumentation.v(
                            MODULE_NAME,
                            "success_result received"
                        )
                        promise.resolve(authPartnerPlaybackResult.value.toPartnerAuthorizationPayload())
                    }

                    is Outcome.Failure -> {
                        LogInstrumentation.v(
                            MODULE_NAME,
                            "failure_result = ${authPartnerPlaybackResult.error}"
                        )
                        // Failures reject with the fixed code "-1". The error detail is carried in
                        // the converted payload.
                        promise.reject(
                            "-1",
                            authPartnerPlaybackResult.error.toErrorPayload()
                        )
                    }
                }
            }
        } ?: run {
            promise.reject(IllegalStateException("contentAuthorizer is not configured"))
        }
    }

    @ReactMethod
    fun dispose(promise: Promise) {
        // Only the shared reference is cleared. Calls already launched keep their captured
        // instance, and the promise resolves even if nothing was configured.
        contentAuthorizer = null
        promise.resolve(null)
    }
}
