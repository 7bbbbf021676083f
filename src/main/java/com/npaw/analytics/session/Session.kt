package com.npaw.analytics.session

import android.app.Application
import com.npaw.core.CoreAnalytics
import com.npaw.core.listeners.background.BackgroundDetectionListener
import com.npaw.core.options.AnalyticsOptions
import com.npaw.core.sessions.NqsSession
import com.npaw.core.sessions.OnSendRequestListener
import com.npaw.core.util.StringUtil
import com.npaw.shared.core.EventConsumer
import com.npaw.shared.core.HttpMethod
import com.npaw.shared.core.params.repository.ParamsRepositoryImpl
import com.npaw.shared.core.sessions.Session.State
import com.npaw.shared.extensions.Log
import com.npaw.analytics.utils.Log as AnalyticsLog
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Analytics session: start and stop, custom events, errors and recovery of an expired
 * session when the application comes back to foreground.
 */
open class Session(protected val coreAnalytics: CoreAnalytics,
                   private val analyticsOptions: AnalyticsOptions,
                   private val application: Application,
                   private val eventConsumer: EventConsumer,
                   private val httpMethod: HttpMethod
) {

    /**
     * Each assigned session is tracked in stillAliveSessions until it is destroyed, so destroy()
     * can wait for it; assigning the same session again does not add a duplicate.
     */
    internal var activeSession: NqsSession? = null
        set(value) {
            // Iterating a Collections.synchronizedList needs its own lock held by hand; the same
            // lock also makes the pruning and the add one step.
            synchronized(stillAliveSessions) {
                var isPresent = false
                val iterator = stillAliveSessions.iterator()
                while (iterator.hasNext()) {
                    val session = iterator.next()
                    if (session == value) {
                        isPresent = true
                    }
                    if (session.isDestroyed) {
                        iterator.remove()
                    }
                }
                if (!isPresent) {
                    @Suppress("UNCHECKED_CAST")
                    val sessions = stillAliveSessions as MutableList<NqsSession?>
                    sessions.add(value)
                }
            }
            field = value
        }

    @Volatile
    var isDestroyed: Boolean = false
        private set

    @Volatile
    var isDestroying: Boolean = false
        private set

    @Volatile
    private var stopJob : Job? = null

    private val arrayOnSendRequestListener =
        Collections.synchronizedList(ArrayList<OnSendRequestListener>())
    internal val arrayOnSessionExpiredListener =
        Collections.synchronizedList(ArrayList<OnSessionExpiredListener>())
    /**
     * SessionParams built from the analytics options and the application context
     */
    val sessionParams: SessionParams by lazy { SessionParams(analyticsOptions, application.applicationContext) }

    /**
     * Only a change to EXPIRED notifies listeners; the previous state is ignored.
     */
    private val sessionListener : (State, State) -> Unit by lazy {
        { _: State, state: State ->
            if (state == State.EXPIRED) {
                AnalyticsLog.getAnalytics(Log).verbose("Session ${activeSession?.config?.token} has expired.")

                val listeners = synchronized(arrayOnSessionExpiredListener) { arrayOnSessionExpiredListener.toList() }
                for (listener in listeners) {
                    listener.onSessionExpired()
                }
            }
        }
    }

    internal val stillAliveSessions : MutableList<NqsSession> by lazy { Collections.synchronizedList(ArrayList<NqsSession>()) }

    private val isSessionStarted = AtomicBoolean(false)

    /**
     * Adds a sendRequestListener to Session class in order to hook up before and after sending a
     * specific request
     * @param onSendRequestListener <OnSendRequestListener> -> sendRequestListener to add
     */
    fun addOnSendRequestListener(
        onSendRequestListener: OnSendRequestListener
    ) {
        // A listener is registered at most once.
        if (arrayOnSendRequestListener.contains(onSendRequestListener)) {
            return
        }
        arrayOnSendRequestListener.add(onSendRequestListener)
    }

    fun addOnSessionExpiredListener(onSessionExpiredListener: OnSessionExpiredListener) {
        if (arrayOnSessionExpiredListener.contains(onSessionExpiredListener)) {
            return
        }
        arrayOnSessionExpiredListener.add(onSessionExpiredListener)
    }

    /**
     * Destroys the session instance. Await for 1s for all children Session to be destroyed.
     * After 1s, the children will be destroyed and the parent Session.
     */
    fun destroy() {
        // Repeated calls, or calls during teardown, do nothing.
        if (isDestroying || isDestroyed) return
        // Set before stop() so the wait loop in stop() exits at once instead of waiting out the
        // stop timeout.
        isDestroying = true
        AnalyticsLog.getAnalytics(Log).warn("Session instance destroyed through destroy()")
        stop()
        coreAnalytics.removeBackgroundDetectionListener(backgroundDetectionListener)
        destroyScope.launch {
            try {
                // Polls every 50 ms for at most 1000 ms until no tracked session is still alive;
                // on timeout the remaining ones are destroyed below anyway.
                withTimeout(1000) {
                    while (true) {
                        var isAllChildrenSessionDestroyed = false

                        synchronized(stillAliveSessions) {
                            isAllChildrenSessionDestroyed = stillAliveSessions.any { !it.isDestroyed }
                        }

                        if (!isAllChildrenSessionDestroyed) break
                        delay(50)
                    }
                }
            } catch (e: TimeoutCancellationException) {
                AnalyticsLog.getAnalytics(Log).error("Timeout while waiting for Session to be destroyed. Destroyed Session only.")
            }

            // This runs after both the normal exit and the timeout, so every tracked session gets
            // destroy() called before isDestroyed turns true.
            synchronized(stillAliveSessions) {
                stillAliveSessions.forEach {
                    it.destroy()
                }

                isDestroyed = true
                stillAliveSessions.clear()
            }
        }.invokeOnCompletion {
            clearOnSendRequestListener()
            clearOnSessionExpiredListener()
            try {
                destroyScope.cancel("Session instance destroyed through destroy()")
            } catch (e: Exception) {
                // No-op
            }
        }
    }

    fun isExpired(): Boolean {
        // Reports false before start() even if the last session had expired.
        return isSessionStarted.get() && activeSession?.isExpired() == true
    }
    fun isStarted() = isSessionStarted.get()

    /**
     * Removes the sendRequestListener from the Session connection
     * @param onSendRequestListener <OnSendRequestListener> -> sendRequestListener to remove
     */
    fun removeOnSendRequestListener(
        onSendRequestListener: OnSendRequestListener
    ) {
        arrayOnSendRequestListener.remove(onSendRequestListener)
    }

    fun removeOnSessionExpiredListener(onSessionExpiredListener: OnSessionExpiredListener) {
        arrayOnSessionExpiredListener.remove(onSessionExpiredListener)
    }

    private fun clearOnSendRequestListener() {
        arrayOnSendRequestListener.clear()
    }

    private fun clearOnSessionExpiredListener() {
        arrayOnSessionExpiredListener.clear()
    }

    /**
     * Starts a session
     * <code>
     * Sends an /infinity/session/start request
     * Starts the beats
     * </code>
     *
     * @param params <MutableMap<String,String> | null> -> parameters associated with the session start
     */
    @JvmOverloads
    open fun start(params: MutableMap<String, String>? = HashMap()) {
        // Later calls do nothing until stop() resets the flag.
        if (isSessionStarted.getAndSet(true)) return

        val params = params ?: mutableMapOf()
        // Must run before execute so the start request and beats go to the new session.
        createNewSession()
        activeSession?.execute("infinity/session/start", params)
        activeSession?.startBeats()
    }

    /**
     * Stops a session and the associated beats
     * Sends an /infinity/session/stop request
     * @param params <MutableMap<String,String> | null> -> parameters associated with the session stop
     */
    @JvmOverloads
    open fun stop(params: MutableMap<String, String>? = mutableMapOf()) {
        val params = params ?: mutableMapOf()
        // getAndSet lets only one caller go on per started session; stop() before start() returns
        // here.
        if (!isSessionStarted.getAndSet(false)) return
        val session = activeSession ?: return

        // An expired session is destroyed without sending a stop request.
        if (session.isExpired()) {
            session.destroy()
            return
        }

        // Passed as both callbacks, so the session is destroyed and marked STOPPED whether the
        // stop request succeeds or fails.
        val executeCallback = {
            session.destroy()
            session.updateState(State.STOPPED)
        }

        session.updateState(State.WILL_STOP)
        stopJob = destroyScope.launch {
            // Waits up to appSessionStopTimeout, or 3000 ms when that is 0 or negative, for the
            // session's children to finish, polling every 5 ms.
            withTimeoutOrNull(
                analyticsOptions.appSessionStopTimeout
                    .takeIf { it > 0 }
                    ?: 3000
            ) {
                while (!session.areAllChildrenDone() && !isDestroying) {
                    delay(5)
                }
            }

            session.stopBeats()
            session.execute("infinity/session/stop", params, executeCallback, executeCallback)
        }
    }

    /**
     * Ends a custom event
     * Sends an /infinity/session/event/stop request
     * @param eventName <String | null> event name - matches the event start name
     * @param params <MutableMap<String,String> | null> parameters associated with the event
     */
    @JvmOverloads
    open fun eventEnd(eventName: String? = null, params: MutableMap<String, String>? = HashMap()) {
        val params = params ?: mutableMapOf()
        if (eventName != null) {
            // Writes into the caller's map, replacing any "name" it already held.
            params["name"] = eventName
        }
        val session = activeSession
        if (session != null) {
            session.execute("infinity/session/event/stop", params)
        } else {
            AnalyticsLog.getAnalytics(Log).warn("Cannot send event end since there is no active session")
        }
    }

    /**
     * Starts a custom event
     * Sends an /infinity/session/event request
     * @param eventName <String | null> event name
     * @param params <MutableMap<String,String> | null> parameters associated with the event
     * @param hasEndDatetime <Boolean> defines if event is "start-stop" (true) or "fire" type (false)
     */
    @JvmOverloads
    open fun event(eventName: String? = null, params: MutableMap<String, String>? = HashMap(), hasEndDatetime: Boolean = false) {
        val params = params ?: mutableMapOf()
        if (eventName != null) {
            params["name"] = eventName
        }

        if (hasEndDatetime) {
            // Only a true value is sent; a fire-type event sends no flag.
            params["hasEndDatetime"] = "true"
        }
        val session = activeSession
        if (session != null) {
            session.execute("infinity/session/event", params)
        } else {
            AnalyticsLog.getAnalytics(Log).warn("Cannot send event since there is no active session")
        }
    }

    /**
     * Start an error event
     * Sends an /infinity/session/error request
     * @param params <MutableMap<String,String> | null> -> parameters associated with the error event
     */
    @JvmOverloads
    open fun fireError(params: MutableMap<String, String>? = HashMap()) {
        activeSession?.execute("infinity/session/error", params)
    }

    /**
     * Start an error event
     * Sends an /infinity/session/error request
     * @param code error code (e.g. HTTP 404)
     * @param msg error message (e.g. Not found)
     * @param metadata Additional metadata (Stack trace etc.)
     * @param duration Duration of the error event
     * @param params <MutableMap<String,String> | null> -> parameters associated with the error event
     */
    @JvmOverloads
    open fun fireError(
        code: String,
        msg: String,
        metadata: String = "",
        duration: Long = 0,
        params: MutableMap<String, String>? = HashMap()
    ) {
        val eventParams = params ?: mutableMapOf()
        eventParams["errorCode"] = code
        eventParams["errorMsg"] = msg
        // Empty metadata and a duration of 0 or less are left out of the request.
        if (metadata.isNotEmpty()) {
            eventParams["errorMetadata"] = metadata
        }
        if (duration > 0) {
            eventParams["duration"] = duration.toString()
        }
        fireError(eventParams)
    }

    /**
     * Creates a new NqsSession, makes it the active one and listens to its state changes
     */
    private fun createNewSession() {
        val sessionParamsProvider = SessionParamsProvider(analyticsOptions, coreAnalytics, this)
        val sessionParamsRepository = ParamsRepositoryImpl(sessionParamsProvider, AnalyticsLog.getAnalytics(Log), StringUtil)
        val newCoreSession = coreAnalytics.generateNewSession()

        activeSession = NqsSession(
            eventConsumer,
            httpMethod,
            coreAnalytics,
            sessionParamsRepository,
            arrayOnSendRequestListener,
            newCoreSession
        )
        activeSession?.addStateListener(sessionListener)
    }

    private fun recoverSession(): Boolean {
        // An expired session is destroyed and a new one is started
        if (activeSession?.isExpired() == true) {
            activeSession?.destroy()

            // Cleared so that start() below is not skipped by its started check.
            isSessionStarted.set(false)
            start()

            return true
        }

        return false
    }

    private val backgroundDetectionListener = object : BackgroundDetectionListener {
        override fun onEnterForeground() {
            if (!isStarted()) return

            // An expired session is replaced by a fresh one, which already started its own beats.
            if (recoverSession()) {
                // A new session was created due to the expiration of the previous one.
                return
            }

            activeSession?.startBeats()
        }

        override fun onEnterBackground() {
            // Beats only stop when auto-detect background is enabled, but entering foreground
            // restarts them either way.
            if (!isStarted() || !analyticsOptions.isAutoDetectBackground) return

            activeSession?.stopBeats()
        }
    }

    /**
     * Failures in destroy or stop coroutines are logged by this handler.
     */
    private val destroyScope = CoroutineScope(
        Dispatchers.Default + object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(
                context: CoroutineContext,
                exception: Throwable
            ) {
                Log.core.error("Error destroying Session: $exception")
            }
        }
    )

    /**
     * Must stay after backgroundDetectionListener is declared: properties are set in declaration
     * order, and an earlier init would register a null listener.
     */
    init {
        coreAnalytics.addBackgroundDetectionListener(backgroundDetectionListener)
    }
}
