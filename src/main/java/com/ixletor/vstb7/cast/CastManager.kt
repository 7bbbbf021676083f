/*
 * Wraps the Google Cast framework for the app: it sets up the shared Cast context, follows session
 * start, resume, suspend and end, and sends JSON messages to the receiver on one custom namespace.
 * The init block fetches the CastContext asynchronously and then attaches the cast-state and
 * session listeners. registerSession fills in castSession and messageHandler when a session
 * connects, and onSessionEnded clears them. sendMessage serializes a CastMessage with Moshi and
 * passes it to MessageSender, whose result callback is routed by message name to either the state
 * listener or the MessageHandler.
 */
package com.ixletor.vstb7.cast

import android.content.Context
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener
import com.ixletor.vstb7.cast.model.CastMessage
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import platform.PlatformClient
import platform.Resolution
import errors.Error
import errors.ErrorFactory
import messaging.MessageName
import messaging.MessageOrigin
import messaging.MessageType
import logging.ExoLogger
import core.DefaultLogger
import core.ManagerStateListener
import core.MessageHandler
import messaging.MessageSender
import results.Result2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.concurrent.Executors

class CastManager(
    private val appContext: Context,
    private val logger: ExoLogger = DefaultLogger.get(),
) {
    /**
     * Runs on the main dispatcher, and SupervisorJob keeps one failed child coroutine from
     * cancelling the others; MessageSender.send also receives this scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Held weakly so this manager does not keep the listener alive; every callback goes through
     * get() and does nothing once the listener has been collected.
     */
    private var stateListenerRef: WeakReference<ManagerStateListener>? = null
    private val messageSender = MessageSender()
    /**
     * Stays null until getSharedInstance succeeds, and setStateListener checks it to decide
     * whether success can be replayed.
     */
    var castContext: CastContext? = null
    /**
     * Only registerSession and onSessionEnded write this; sendMessage drops messages while it is
     * null.
     */
    private var castSession: CastSession? = null
    private val castOptionsLazy = lazy { castContext!!.castOptions }
    private var sessionManager: SessionManager? = null
    var messageHandler: MessageHandler? = null
    /**
     * Set only on failure; setStateListener uses isInitialized to tell a known failure apart from
     * a pending or successful start.
     */
    private lateinit var initializationError: Error

    init {
        // Main.immediate starts the block at once if construction already runs on the main thread,
        // so the Task is requested without waiting for another dispatch.
        scope.launch(Dispatchers.Main.immediate) {
            // A one-off executor for getSharedInstance; the completion listener shuts it down
            // whether the Task succeeds or fails.
            val executor = Executors.newSingleThreadExecutor()
            try {
                CastContext.getSharedInstance(appContext, executor)
                    .addOnCompleteListener { executor.shutdown() }
                    .addOnSuccessListener { sharedContext ->
                        requireNotNull(sharedContext)
                        logger.debug { "CastManager initialization succeeded" }
                        castContext = sharedContext
                        // The cast-state and session listener fields are declared below this
                        // block, but they are only read inside these Task callbacks, not while
                        // init itself runs.
                        sharedContext.addCastStateListener(castStateListener)
                        sessionManager =
                            castContext?.sessionManager?.also {
                                it.addSessionManagerListener(
                                    sessionListener,
                                    CastSession::class.java,
                                )
                            }
                        // When no listener has been set yet this reports nothing, and
                        // setStateListener later replays the success because castContext is
                        // non-null.
                        stateListenerRef?.get()?.onInitialized()
                    }
                    .addOnFailureListener { e ->
                        logger.debug { "CastManager initialization failed because of $e" }
                        initializationError = e.toInitError()
                        stateListenerRef?.get()?.onInitializationFailed(initializationError)
                    }
            } catch (e: Exception) {
                // Covers a synchronous throw from getSharedInstance, where no Task listener would
                // ever run to shut the executor down.
                executor.shutdown()
                initializationError = e.toInitError()
                stateListenerRef?.get()?.onInitializationFailed(initializationError)
            }
        }
    }

    /**
     * Every state other than NO_DEVICES_AVAILABLE reports availability, so onCastAvailable can
     * fire repeatedly as the state moves between the other values.
     */
    private val castStateListener =
        CastStateListener { state ->
            when (state) {
                CastState.NO_DEVICES_AVAILABLE -> {
                    // no cast device available
                }
                else -> stateListenerRef?.get()?.onCastAvailable()
            }
        }

    private val sessionListener =
        object : SessionManagerListener<CastSession> {
            override fun onSessionStarting(session: CastSession) {
                logger.info { "Cast session is attempting to start" }
            }

            override fun onSessionStarted(
                session: CastSession,
                sessionId: String,
            ) {
                logger.info {
                    "Cast session has been successfully started (session ID: $sessionId)"
                }
                registerSession(session, wasSuspended = false)
            }

            override fun onSessionStartFailed(
                session: CastSession,
                error: Int,
            ) {
                logger.info {
                    "Cast session failed to start (error: $error)"
                }
                // The framework's integer error code becomes the Error code, so listeners get the
                // raw Cast status.
                val e = Error.create(error, "Cast session failed to start")
                stateListenerRef?.get()?.onSessionStartFailed(e)
            }

            override fun onSessionEnding(session: CastSession) {
                logger.info { "Cast session is ending" }
            }

            override fun onSessionEnded(
                session: CastSession,
                error: Int,
            ) {
                logger.info {
                    "Cast session ended with error: $error"
                }
                // Session, handler and message handler are cleared only when the session is fully
                // disconnected; callbacks are removed and onSessionError is reported in every
                // case, even when the error code indicates none.
                if (session.isDisconnected) {
                    castSession = null
                    messageHandler?.release()
                    messageHandler = null
                }
                session.removeMessageReceivedCallbacks(CUSTOM_MESSAGE_NAMESPACE)
                val e = Error.create(error, "Cast session ended with error")
                stateListenerRef?.get()?.onSessionError(e)
            }

            override fun onSessionResuming(
                session: CastSession,
                sessionId: String,
            ) {
                logger.info {
                    "Cast session is attempting to resume (session ID: $sessionId)"
                }
            }

            // A resume goes through the same registration as a start, and wasSuspended decides
            // whether callbacks are registered again.
            override fun onSessionResumed(
                session: CastSession,
                wasSuspended: Boolean,
            ) {
                logger.info { "Cast session has been successfully resumed" }
                registerSession(session, wasSuspended = wasSuspended)
            }

            override fun onSessionResumeFailed(
                session: CastSession,
                error: Int,
            ) {
                logger.info { "Cast session failed to resume (error: $error)" }
            }

            override fun onSessionSuspended(
                session: CastSession,
                reason: Int,
            ) {
                logger.info {
                    "Cast session has been suspended (reason: $reason)"
                }
                stateListenerRef?.get()?.onSessionSuspended()
            }
        }

    /**
     * Reports the device first, then binds state only if the session is connected. The first
     * session wins: an existing castSession or messageHandler is kept, and the handler is always
     * built on castSession, not necessarily on the session argument. Message callbacks are set for
     * a fresh start, and for a resume only when it did not come from suspension.
     */
    private fun registerSession(
        session: CastSession,
        wasSuspended: Boolean,
    ) {
        session.castDevice?.let { device ->
            stateListenerRef?.get()?.onDeviceConnected(device.deviceId)
        }
        if (session.isConnected) {
            castSession = castSession ?: session
            messageHandler =
                messageHandler ?: MessageHandler(
                    castSession!!,
                    DefaultLogger.get(),
                )
            if (!wasSuspended) {
                session.setMessageReceivedCallbacks(CUSTOM_MESSAGE_NAMESPACE, messageSender)
            }
        }
    }

    fun sendUserContext(
        platformClient: PlatformClient,
        castDeviceID: String,
        authToken: String,
    ) {
        // Stands in for the Cast device as a PlatformClient, but only getType and getId go into
        // the payload; the device getters read the current castSession when they are called.
        val proxyClient =
            object : PlatformClient {
                override fun getId(): String = castDeviceID
                override fun getType(): String = "chromecast"
                override fun getPlatformInfo(): Resolution? = null
                override fun getDeviceModel(): String? = null
                override fun getProxyType(): String? = null
                override fun getDeviceVersion(): String? = castSession?.castDevice?.deviceVersion
                override fun getProxyId(): String? = null
                override fun getFriendlyName(): String? = castSession?.castDevice?.friendlyName
                override fun getDeviceName(): String? = null
                override fun getModelName(): String? = castSession?.castDevice?.modelName
            }
        // For example, a phone client with type "android" and id "p1", sending to device "d9",
        // produces platformClient (android, p1) and platformProxyClient (chromecast, d9).
        val userContext = UserContext(
            userAuthToken = authToken,
            platformClient = PlatformClientData(
                name = platformClient.getType(),
                id = platformClient.getId(),
            ),
            platformProxyClient = PlatformClientData(
                name = proxyClient.getType(),
                id = proxyClient.getId(),
            ),
        )
        val message = CastMessage(
            messageName = MessageName.USER_CONTEXT,
            messageType = MessageType.INFO,
            messageOrigin = MessageOrigin.SENDER,
            message = userContext,
        )
        // USER_CONTEXT matches none of the named branches in the result routing, so a failure goes
        // to messageHandler.handleMessage and a success is ignored.
        sendMessage(message, messageName = MessageName.USER_CONTEXT)
    }

    fun sendCustomMessage(messagePayload: Any) {
        val message = CastMessage(
            messageName = MessageName.CUSTOM,
            messageType = MessageType.INFO,
            messageOrigin = MessageOrigin.SENDER,
            message = messagePayload,
        )
        sendMessage(message)
    }

    /**
     * Builds a new Moshi instance on every call. When castSession is null the message is
     * serialized and then dropped without any callback, so callers get no failure signal.
     */
    private fun sendMessage(
        message: CastMessage,
        namespace: String = CUSTOM_MESSAGE_NAMESPACE,
        messageName: MessageName = MessageName.CUSTOM,
    ) {
        val moshi = Moshi.Builder().build()
        val jsonAdapter = moshi.adapter(CastMessage::class.java)
        val jsonString = jsonAdapter.toJson(message)
        castSession?.let { session ->
            messageSender.send(
                scope,
                session,
                jsonString,
                messageName,
                namespace,
            ) { messageName, result ->
                val listener = stateListenerRef?.get()
                // The lambda's messageName shadows the parameter, so routing uses whatever name
                // MessageSender reports back with the result.
                when (result) {
                    is Result2.Failure -> {
                        when (messageName) {
                            MessageName.DEVICE_REGISTRATION -> {
                                // Failure values are cast to Error, so MessageSender must report
                                // an Error for these three names or the cast throws.
                                listener?.onDeviceRegistrationFailed(result.value as Error)
                            }
                            MessageName.PLAYBACK_AUTHORISATION -> {
                                listener?.onPlaybackAuthorisationFailed(result.value as Error)
                            }
                            MessageName.CUSTOM -> {
                                listener?.onCustomMessageFailed(result.value as Error)
                            }
                            else -> messageHandler?.handleMessage(messageName, result.value)
                        }
                    }
                    is Result2.Success -> {
                        when (messageName) {
                            MessageName.CUSTOM -> {
                                try {
                                    // The reply string is parsed back into a whole CastMessage and
                                    // handed to the listener; parse errors are only logged and
                                    // nothing is reported.
                                    val messageFromRemote = jsonAdapter.fromJson(result.value as String)
                                    messageFromRemote?.let {
                                        listener?.onCustomMessage(it)
                                    }
                                } catch (e: Exception) {
                                    logger.info { "Failed to parse custom message: ${e.message}" }
                                }
                            }
                            MessageName.DEVICE_REGISTRATION -> {
                                listener?.onDeviceRegistered()
                            }
                            MessageName.PLAYBACK_AUTHORISATION -> listener?.onPlaybackAuthorised()
                            // Only the fact that a tracks reply arrived is passed on, with a null
                            // payload.
                            MessageName.AVAILABLE_TRACKS -> messageHandler?.handleMessage(messageName, null)
                            MessageName.ABSOLUTE_TIME_UPDATE,
                            MessageName.AD_CUE_POINTS,
                            MessageName.AD_BREAKS,
                            MessageName.AD_BREAK_START,
                            MessageName.AD_START,
                            MessageName.AD_PROGRESS_UPDATE,
                            MessageName.AD_END,
                            MessageName.AD_BREAK_END,
                            MessageName.AD_ERROR,
                            -> {
                                // For time and ad events only the inner message field of the
                                // parsed reply reaches the handler, and it gets null if fromJson
                                // returns null.
                                val messageFromRemote = jsonAdapter.fromJson(result.value as String)
                                messageHandler?.handleMessage(messageName, messageFromRemote?.message)
                            }
                            else -> Unit
                        }
                    }
                }
            }
        }
    }

    /**
     * The generated adapter lets Moshi serialize this when it appears as CastMessage.message.
     */
    @JsonClass(generateAdapter = true)
    data class UserContext(
        val userAuthToken: String,
        val platformClient: PlatformClientData,
        val platformProxyClient: PlatformClientData,
    )

    @JsonClass(generateAdapter = true)
    data class PlatformClientData(
        val name: String,
        val id: String,
    )

    /**
     * Null whenever there is no registered session, including after a disconnect has cleared it.
     */
    val deviceName: String? get() = castSession?.castDevice?.friendlyName

    /**
     * Wraps any initialization exception under one fixed code, keeping the original as the cause
     * argument.
     */
    private fun Exception.toInitError(): Error =
        ErrorFactory.createError(
            4194824,
            "CastManager initialization failed",
            this,
        )

    /**
     * Replays an outcome that is already known to a listener registered late. If both are unset,
     * initialization is still pending and the Task callbacks will report to this listener.
     */
    fun setStateListener(listener: ManagerStateListener) {
        stateListenerRef = WeakReference(listener)
        // While getSharedInstance is still pending nothing is reported here; the Task listeners
        // report the outcome once it is known.
        if (this::initializationError.isInitialized) {
            logger.warn { "CastManager initialization failed: $initializationError" }
            stateListenerRef?.get()?.onInitializationFailed(initializationError)
        } else if (castContext != null) {
            logger.debug { "CastManager initialization successful" }
            stateListenerRef?.get()?.onInitialized()
        }
    }

    companion object {
        /**
         * Used both to register receive callbacks and as the default target in sendMessage, so
         * sender and receiver must agree on this exact value.
         */
        private const val CUSTOM_MESSAGE_NAMESPACE = "urn:x-cast:com.ixletor.platform.player.cast"
    }
}
