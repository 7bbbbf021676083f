// Stand-in for the vstb7 SDK's Cast core (the SDK runtime is not here): the default logger, the listener of the
// Cast manager's state, and the handler of the receiver's messages, which keeps the last payload of each kind.
package core

import com.google.android.gms.cast.framework.CastSession
import com.ixletor.vstb7.cast.model.CastMessage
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

open class MessageHandler(val session: CastSession, protected val logger: ExoLogger) {
    private val lastPayloads = ConcurrentHashMap<MessageName, Any>()
    @Volatile var released = false
        private set

    fun lastPayload(name: MessageName): Any? = lastPayloads[name]

    open fun handleMessage(name: MessageName, payload: Any?) {
        logger.debug { "receiver message $name: $payload" }
        if (payload == null) lastPayloads.remove(name) else lastPayloads[name] = payload
    }

    open fun release() {
        released = true
        lastPayloads.clear()
    }
}
