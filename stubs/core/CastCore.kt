// Stand-in for the vstb7 SDK's Cast core (the SDK runtime is not here): the default logger, the listener of the
// Cast manager's state, and the handler of the receiver's messages (a player over the receiver).
package core

import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaQueueItem
import com.ixletor.vstb7.cast.internal.CastPlayerAdapter
import com.ixletor.vstb7.cast.model.CastAsset
import com.ixletor.vstb7.cast.model.CastMessage
import errors.PlayerError
import media.PlayerState
import media.PlayerTrack
import player.AdPlayer
import player.Player
import player.RemotePlayer
import errors.Error
import logging.ExoLogger
import logging.LoggerFactory
import messaging.MessageName
import java.util.concurrent.ConcurrentHashMap

object DefaultLogger {
    private val logger by lazy { LoggerFactory.getInstance().loggerWith { tag("vstb7-cast") } }
    fun get(): ExoLogger = logger
}

interface ManagerStateListener {
    fun onInitialized() {}
    fun onInitializationFailed(error: Error) {}
    fun onCastAvailable() {}
    fun onSessionStartFailed(error: Error) {}
    fun onSessionError(error: Error) {}
    fun onSessionSuspended() {}
    fun onDeviceConnected(deviceId: String) {}
    fun onDeviceDisconnected(deviceId: String) {}
    fun onDeviceRegistered() {}
    fun onDeviceRegistrationFailed(error: Error) {}
    fun onPlaybackAuthorised() {}
    fun onPlaybackAuthorisationFailed(error: Error) {}
    fun onCustomMessage(message: CastMessage) {}
    fun onCustomMessageFailed(error: Error) {}
}

/**
 * The sender's side of a Cast session: a player over the receiver (through CastPlayerAdapter) whose state
 * follows the receiver's media events, and the handler of the receiver's messages, keeping the last payload of
 * each kind.
 */
open class MessageHandler(val session: CastSession, protected val logger: ExoLogger) : RemotePlayer() {
    private val lastPayloads = ConcurrentHashMap<MessageName, Any>()
    @Volatile var released = false
        private set

    private val events = object : CastPlayerAdapter.PlayerListener {
        override fun onContentPreload(mediaQueueItem: MediaQueueItem?) {}
        override fun onRemoteMediaEvent(type: Int, position: Long, duration: Long, localTime: Long, reason: String, metaType: String) {
            when (type) {
                CastPlayerAdapter.CAST_EV_STARTED -> report(PlayerState.STARTED, isBuffering = false)
                CastPlayerAdapter.CAST_EV_PAUSED -> report(PlayerState.PAUSED)
                CastPlayerAdapter.CAST_EV_ENDED -> report(PlayerState.ENDED)
                CastPlayerAdapter.CAST_EV_IDLE -> report(PlayerState.IDLE)
                CastPlayerAdapter.CAST_EV_LOADING -> report(PlayerState.LOADING)
                CastPlayerAdapter.CAST_EV_BUFFERING_START -> report(isBuffering = true)
                CastPlayerAdapter.CAST_EV_BUFFERING_END -> report(isBuffering = false)
            }
        }
        override fun onActiveVariantChanged(activeVariant: PlayerTrack) {}
        override fun onPlayerEvent(event: Int, vararg values: Long) {
            if (event == 104) report(position = values.getOrElse(0) { -1 }, duration = values.getOrElse(1) { -1 })
        }
        override fun onError(error: PlayerError) = report(PlayerState.ERROR, failure = error)
    }

    private val adapter = CastPlayerAdapter(session, events, logger)
    override val backend: Player get() = adapter

    fun lastPayload(name: MessageName): Any? = lastPayloads[name]

    open fun handleMessage(name: MessageName, payload: Any?) {
        logger.debug { "receiver message $name: $payload" }
        if (payload == null) lastPayloads.remove(name) else lastPayloads[name] = payload
    }

    /** Loads the asset on the receiver, with the metadata its controls show. */
    fun loadMedia(asset: CastAsset, metadata: MediaMetadata) = adapter.loadMedia(asset, metadata)

    fun addListener(listener: AdPlayer.PlayerStateListener) = addStateListener(listener)
    fun removeListener(listener: AdPlayer.PlayerStateListener) = removeStateListener(listener)

    /** The receiver's queue item playing now. */
    val currentQueueItem: MediaQueueItem? get() = adapter.getCurrentQueueItem()

    fun jumpToNextItem() = adapter.jumpToNextItem()

    fun setPreferredTrackVariant(type: PlayerTrack.Type, variant: PlayerTrack) = adapter.setPreferredTrack(type, variant)

    open fun release() {
        released = true
        lastPayloads.clear()
        adapter.release()
    }
}
