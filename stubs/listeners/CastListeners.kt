// Stand-in for the vstb7 SDK's React Native Cast listeners (the SDK runtime is not here): the Cast player's
// state changes and the Cast manager's state, emitted to JavaScript.
package listeners

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.ixletor.vstb7.cast.model.CastMessage
import core.ManagerStateListener
import errors.Error
import media.BufferingState
import media.PlayerState
import media.SeekingState
import player.AdPlayer

private fun ReactContext.emit(name: String, params: WritableMap) =
    getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(name, params)

class CastSessionListener(private val reactContext: ReactContext) : AdPlayer.PlayerStateListener {
    override fun onPlaybackStateChanged(playbackState: PlayerState, bufferingState: BufferingState, seekingState: SeekingState) =
        reactContext.emit("castPlaybackStateChange", Arguments.createMap().apply {
            putString("state", playbackState.name); putBoolean("buffering", bufferingState == BufferingState.BUFFERING)
        })
}

class CastManagerStateListener(private val reactContext: ReactContext) : ManagerStateListener {
    private fun state(event: String, error: Error? = null, extra: Pair<String, String>? = null) = reactContext.emit("castManagerStateChange",
        Arguments.createMap().apply {
            putString("event", event)
            error?.let { putInt("code", it.errorCode); putString("description", it.description) }
            extra?.let { putString(it.first, it.second) }
        })
    override fun onInitialized() = state("initialized")
    override fun onInitializationFailed(error: Error) = state("initializationFailed", error)
    override fun onCastAvailable() = state("castAvailable")
    override fun onSessionStartFailed(error: Error) = state("sessionStartFailed", error)
    override fun onSessionError(error: Error) = state("sessionError", error)
    override fun onSessionSuspended() = state("sessionSuspended")
    override fun onDeviceConnected(deviceId: String) = state("deviceConnected", extra = "deviceId" to deviceId)
    override fun onDeviceDisconnected(deviceId: String) = state("deviceDisconnected", extra = "deviceId" to deviceId)
    override fun onDeviceRegistered() = state("deviceRegistered")
    override fun onDeviceRegistrationFailed(error: Error) = state("deviceRegistrationFailed", error)
    override fun onPlaybackAuthorised() = state("playbackAuthorised")
    override fun onPlaybackAuthorisationFailed(error: Error) = state("playbackAuthorisationFailed", error)
    override fun onCustomMessage(message: CastMessage) = state("customMessage", extra = "message" to message.toString())
    override fun onCustomMessageFailed(error: Error) = state("customMessageFailed", error)
}
