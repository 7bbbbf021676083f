/*
 * Manages one analytics session on top of a wrapped CoreSession. execute turns an event name into
 * request parameters from paramsRepository and queues them. A coroutine started during
 * construction takes the queued requests one at a time and hands them to coreAnalytics.pushData.
 * Beats bypass the queue: a Timer calls onTimerEvent, which builds beat parameters and pushes them
 * directly, and both paths send only session metrics that changed since the previous send. destroy
 * stops beats, cancels the loop, queues a marker that empties the queue, and waits up to one
 * second for the loop to end.
 */
package com.npaw.core.sessions

import android.os.SystemClock
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation
import com.npaw.core.CoreAnalytics
import com.npaw.core.util.Timer
import com.npaw.shared.core.EventConsumer
import com.npaw.shared.core.HttpMethod
import com.npaw.shared.core.params.repository.ParamsRepository
import com.npaw.shared.core.sessions.Session
import com.npaw.shared.extensions.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import java.util.LinkedList
import java.util.concurrent.LinkedBlockingDeque
import kotlin.jvm.Volatile

/**
 * session is the wrapped CoreSession that supplies config to the superclass; the state listener
 * copies EXPIRED onto it, and destroy sets it to STOPPED.
 */
@Instrumented
class NqsSession(
    private val eventConsumer: EventConsumer,
    private val httpMethod: HttpMethod,
    private val coreAnalytics: CoreAnalytics,
    private val paramsRepository: ParamsRepository,
    private val arraySendListeners: List<OnSendRequestListener>,
    internal val session: CoreSession,
) : Session(session.config, session), Timer.TimerEventListener {
    companion object {
        /**
         * Used when config.sessionTime is zero or negative; see sessionTimeoutMs.
         */
        private const val DEFAULT_SESSION_TIMEOUT_MS = 2 * 60 * 1000L // 2 minutes in milliseconds
        private const val DEFAULT_MAX_DURATION_SESSION_MS = 48 * 60 * 60 * 1000L // 48 hours in milliseconds
    }

    /**
     * Built with the timeout at construction time, but every read of state, isActive and isExpired
     * passes the current sessionTimeoutMs again, so a later change to config.sessionTime reaches
     * the check.
     */
    private val expirationManager = ExpirationManager(this,
        sessionTimeoutMs,
        DEFAULT_MAX_DURATION_SESSION_MS,)
    /**
     * Set only after an infinity/session/start request has been accepted into the queue; until
     * then forceSendBeat sends nothing.
     */
    private var startSent: Boolean = false

    /**
     * Filled at the tail by execute, emptied at the head by the request loop, and cleared by
     * destroy. It is declared before requestJob so the loop, which starts during construction,
     * finds it initialised.
     */
    private val requestQueue: LinkedBlockingDeque<SessionRequest> = LinkedBlockingDeque()

    /**
     * execute refuses a request only when the size is already above this, so the queue can reach
     * 101: at size 100 a request is still added, and at 101 it is refused.
     */
    private val REQUEST_QUEUE_LIMIT = 100
    /**
     * Marker queued by destroy; executeRequest compares each taken request with it using == and,
     * on a match, clears the queue instead of sending.
     */
    private val DESTROY_SERVICE_REQUEST = SessionRequest(
       service = "DESTROY_SERVICE",
       params = HashMap(),
       session = this,
   )

    private val destroyed = java.util.concurrent.atomic.AtomicBoolean(false)

    /**
     * Flipped by destroy with getAndSet, so a second or concurrent destroy returns at once;
     * execute, forceSendBeat and startBeats do nothing once it is set.
     */
    private val destroying = java.util.concurrent.atomic.AtomicBoolean(false)

    /**
     * A separate scope, so the wait in destroy keeps running after coroutineScope has been
     * cancelled; it cancels itself when that wait completes.
     */
    private val destroyScope = CoroutineScope(
        Dispatchers.Default +
            CoroutineExceptionHandler { _, throwable ->
                Log.core.error("Error destroying NQSAnalyticsService: $throwable")
            },
    )

    private val exceptionHandler =
        CoroutineExceptionHandler { _, throwable ->
            Log.core.error("NqsSession err: $throwable")
        }

    private val coroutineScope = CoroutineScope(
        Dispatchers.Default +
            exceptionHandler,
    )

    /**
     * take() blocks a Default dispatcher thread until an entry arrives, so after cancellation the
     * loop still needs the destroy marker to wake up. The size check keeps it taking entries until
     * the queue is empty, and completion sets destroyed.
     */
    private val requestJob =
        coroutineScope.launch {
            while (isActive || requestQueue.size > 0) {
                executeRequest()
            }
        }.invokeOnCompletion {
            destroyed.set(true)
        }

    fun isDestroyed(): Boolean = destroyed.get()

    fun isDestroying(): Boolean = destroying.get()

    /**
     * When analytics is disabled, every request goes to BLACK_HOLE; because that is not NQS,
     * executeRequest then pushes requests without waiting for the session to leave INIT.
     */
    private val currentEventConsumer: EventConsumer
        get() = if (!coreAnalytics.isEnabled()) {
            EventConsumer.BLACK_HOLE
        } else {
            eventConsumer
        }

    var timer: Timer? = null

    @Volatile
    private var _lastSessionMetrics: MutableMap<String, Any>? = null

    private val lastSessionMetrics: MutableMap<String, Any>
        get() = synchronized(this) {
            _lastSessionMetrics ?: mutableMapOf<String, Any>().also { _lastSessionMetrics = it }
        }
    /**
     * Rebuilt on every read. Maps each service name to the parameter keys requested from
     * paramsRepository; an event missing from the map gets an empty key list.
     */
    private val PARAMS_MAP: Map<String, List<String>>
        get() = mapOf(
            "infinity/session/start" to listOf(
                "appName",
                "appReleaseVersion",
                "contentLanguage",
                "connectionType",
                "deviceInfo",
                "deviceUUID",
                "dimensions",
                "sessionMetrics",
                "ip",
                "isp",
                "language",
                "libVersion",
                "navContext",
                "obfuscateIp",
                "privacyProtocol",
                "param1",
                "param2",
                "param3",
                "param4",
                "param5",
                "param6",
                "param7",
                "param8",
                "param9",
                "param10",
                "param11",
                "param12",
                "param13",
                "param14",
                "param15",
                "param16",
                "param17",
                "param18",
                "param19",
                "param20",
                "referer",
                "username",
                "profileId",
                "userType",
                "adsBlocked",
                "edid",
                "triggeredEvents",
            ),
            "infinity/session/event" to listOf(
                "navContext",
                "triggeredEvents",
            ),
            "infinity/session/event/stop" to listOf(
                "navContext",
                "triggeredEvents",
            ),
            "infinity/session/nav" to listOf(
                "navContext",
                "username",
                "profileId",
                "triggeredEvents",
            ),
            "infinity/session/beat" to listOf("sessionMetrics"),
            "infinity/session/stop" to listOf(
                "sessionMetrics",
                "triggeredEvents",
            ),
            "infinity/session/error" to listOf(),
        )

    /**
     * config.sessionTime is in seconds: 300 gives 300000 ms, while 0 or a negative value falls
     * back to the two-minute default of 120000 ms.
     */
    private val sessionTimeoutMs: Long
        get() {
            val configTimeoutSeconds = config.sessionTime
            return if (configTimeoutSeconds > 0) {
                configTimeoutSeconds * 1000L
            } else {
                DEFAULT_SESSION_TIMEOUT_MS
            }
        }

    /**
     * Held in one lazy instance, so the same lambda goes to addStateListener and
     * removeStateListener. READY restarts beats only if they were already running, EXPIRED is
     * mirrored onto the wrapped session, and STOPPED unregisters the listener.
     */
    private val listener: (Session.State, Session.State) -> Unit by lazy {
        { _, newState ->
            if (newState == Session.State.READY) {
                if (beatsRunning) {
                    startBeats()
                }
            } else if (newState == Session.State.EXPIRED) {
                session.updateState(Session.State.EXPIRED)
            } else if (newState == Session.State.STOPPED) {
                removeListener()
            }
        }
    }

    init {
        addStateListener(listener)
        coreAnalytics.registerCommonVariable("appAnalytics", "appSession", this)
    }

    /**
     * A request is held back only when events go to NQS and the request's session is in INIT, or
     * is in WILL_STOP while no longer active. Anything else is pushed together with the request's
     * own callbacks.
     */
    private suspend fun executeRequest() {
        val sessionRequest = requestQueue.take()
        if (sessionRequest == DESTROY_SERVICE_REQUEST) {
            requestQueue.clear()
            return
        }

        if ((sessionRequest.session.state != Session.State.INIT && sessionRequest.session.state != Session.State.WILL_STOP) ||
            (sessionRequest.session.state == Session.State.WILL_STOP && sessionRequest.session.isActive) ||
            currentEventConsumer != EventConsumer.NQS
        ) {
            coreAnalytics.pushData(
                currentEventConsumer,
                sessionRequest.service,
                httpMethod,
                sessionRequest.params,
                this,
                sessionRequest.onSuccessCallback,
                sessionRequest.onFailCallback,
            )
        } else {
            // The request goes back at the head so order is kept. init is then called on its
            // session, and the loop retries after 50 ms, repeating until the session's state
            // allows sending.
            requestQueue.putFirst(sessionRequest)
            sessionRequest.session.init()
            delay(50)
        }
    }

    /**
     * Executes a beat request.
     * @return Map<String, String> The parameters for the beat request.
     */
    private fun executeBeats(): Map<String, String> {
        // diffTime is the gap since the previous baseline, and the baseline then moves to now: a
        // baseline of 10000 and a now of 40000 give diffTime 30000, and the next beat measures
        // from 40000.
        val now = SystemClock.elapsedRealtime()
        val diffTime = now - lastSentElapsedRealtime
        lastSentElapsedRealtime = now

        val additionalParams =
            mutableMapOf(
                "diffTime" to diffTime.toString(),
            )
        // Only sessionMetrics is requested for a beat; processSessionMetricsParams then trims it
        // to the changed values or removes it.
        val extractAsList = LinkedList<String>().apply { PARAMS_MAP["infinity/session/beat"]?.let { addAll(it) } }
        val beatParams: MutableMap<String, String> = paramsRepository.getParams(extractAsList, additionalParams).toMutableMap()
        processSessionMetricsParams(beatParams)
        return beatParams
    }

    /**
     * A copy of the send listeners taken under their lock, so they can be called without holding it.
     */
    private fun sendListeners() = synchronized(arraySendListeners) { arraySendListeners.toList() }

    /**
     * Forces a beat request to be sent immediately.
     */
    private fun forceSendBeat() {
        // Reading isActive runs the expiration check. Beats are skipped before a start request has
        // been queued, and during or after destroy.
        if (isDestroying() || isDestroyed() || !startSent || !isActive) return

        val beatParams: Map<String, String> = executeBeats()

        // Listener exceptions are logged and swallowed, so one failing listener stops neither the
        // others nor the send.
        sendListeners().forEach { listener ->
            runCatching {
                listener.willSendRequest("infinity/session/beat", beatParams)
            }.onFailure { e ->
                Log.core.error("OnSendRequestListener.willSendRequest threw exception on BEAT: ${e.message}")
            }
        }

        // Beats skip requestQueue, so the INIT wait in executeRequest does not hold them back and
        // they do not count toward the queue limit.
        coreAnalytics.pushData(
            eventConsumer = currentEventConsumer,
            service = "infinity/session/beat",
            httpMethod = httpMethod,
            params = beatParams,
            session = this,
            onSuccessCallback = {
                sendListeners().forEach { listener ->
                    runCatching {
                        listener.didSendRequest("infinity/session/beat", beatParams, true)
                    }.onFailure { e ->
                        Log.core.error("OnSendRequestListener.didSendRequest threw exception on BEAT: ${e.message}")
                    }
                }
            },
            onFailCallback = {
                sendListeners().forEach { listener ->
                    runCatching {
                        listener.didSendRequest("infinity/session/beat", beatParams, false)
                    }.onFailure { e ->
                        Log.core.error("OnSendRequestListener.didSendRequest threw exception on BEAT: ${e.message}")
                    }
                }
            },
        )
    }

    /**
     * 0 means no baseline yet, which is how startBeats tells a first start from a restart.
     */
    private var lastSentElapsedRealtime: Long = 0L

    @Volatile
    var beatsRunning: Boolean = false

    /**
     * Keeps only the metrics whose numeric value changed since the previous call. With stored
     * {a:1, b:2} and current {a:1, b:3}, the output is {"b":{"value":3}} and the stored map
     * becomes {a:1, b:3}. A key absent now is dropped from the stored map, so it counts as changed
     * if it returns.
     */
    private fun processSessionMetricsParams(params: MutableMap<String, String>) {
        val currentMetricsString: String = params["sessionMetrics"] ?: return

        val currentMetrics: MutableMap<String, Any> = mutableMapOf()
        try {
            val json = org.json.JSONObject(currentMetricsString)
            for (key in json.keys()) {
                // Entries that are not objects, or whose value is not a number, are neither sent
                // nor remembered.
                val valueObj = json.optJSONObject(key) ?: continue
                val value = valueObj.opt("value")
                if (value is Number) {
                    currentMetrics[key] = value
                }
            }
        } catch (e: Exception) {
            // Unparseable metrics are removed from the request, and the stored values stay as they
            // were.
            params.remove("sessionMetrics")
            return
        }

        val differentMetrics: MutableMap<String, Any> = mutableMapOf()
        synchronized(this) {
            for ((key, value) in currentMetrics) {
                if (lastSessionMetrics[key] != value) {
                    differentMetrics[key] = value
                }
            }
            lastSessionMetrics.clear()
            lastSessionMetrics.putAll(currentMetrics)
        }

        // When nothing changed, the request carries no sessionMetrics key at all.
        if (differentMetrics.isEmpty()) {
            params.remove("sessionMetrics")
            return
        }

        val outputJson = org.json.JSONObject()
        for ((key, value) in differentMetrics) {
            outputJson.put(key, org.json.JSONObject().put("value", value))
        }
        params["sessionMetrics"] = JSONObjectInstrumentation.toString(outputJson)
    }

    /**
     * Called by the Timer on each interval; delta is ignored, because executeBeats measures its
     * own gap.
     */
    override fun onTimerEvent(delta: Long) {
        forceSendBeat()
    }

    internal fun removeListener() {
        this.removeStateListener(listener)
    }

    /**
     * Any exception from cancel is swallowed; the message and cause are passed only when a message
     * is given.
     */
    private fun CoroutineScope.safeCancel(
        message: String? = null,
        cause: Throwable? = null,
    ) {
        try {
            if (message != null) {
                this.cancel(message, cause)
            } else {
                this.cancel()
            }
        } catch (_: Exception) {
            // DO NOTHING
        }
    }

    /**
     * On the calling thread this only stops beats, cancels the loop, queues the marker and stops
     * the wrapped session; the wait for the loop runs on destroyScope and may finish later.
     */
    fun destroy() {
        if (isDestroyed() || destroying.getAndSet(true)) return // If already destroyed or being destroyed

        // destroying is already true here, so forceSendBeat inside stopBeats returns at once; this
        // call stops the timer and clears the stored metrics.
        stopBeats() // Stop beat sending before destroying the instance
        coroutineScope.safeCancel()

        // The earlier cancel makes isActive false inside the loop. The marker then wakes the
        // blocked take and, once reached, empties the queue so the loop can exit.
        requestQueue.put(DESTROY_SERVICE_REQUEST)
        destroyScope
            .launch {
                try {
                    // Polls every 50 ms for up to 1000 ms. On timeout the scope is cancelled again
                    // and the queue cleared, and destroyed is set either way.
                    withTimeout(1000L) {
                        // Wait until the request loop has finished
                        while (!isDestroyed()) {
                            delay(50)
                        }
                    }
                } catch (e: TimeoutCancellationException) {
                    // If timeout occurs, cancel coroutine scope and clear the queue
                    coroutineScope.safeCancel()
                    requestQueue.clear()
                }

                destroyed.set(true)
            }
            .invokeOnCompletion {
                try {
                    destroyScope.safeCancel("NqsSession instance destroyed through destroy()")
                } catch (_: Exception) {
                    // DO NOTHING
                }
            }

        removeListener()
        session.disposed()
        // The wrapped session is disposed and set to STOPPED without waiting for the queue to
        // drain.
        session.updateState(Session.State.STOPPED)
    }

    /**
     * Null callbacks and params become empty ones, and a null event is logged and dropped.
     * Parameters are built and the metrics trimmed at call time, not when the loop later sends the
     * request.
     */
    @JvmOverloads
    fun execute(
        event: String?,
        extraParams: Map<String, String>? = mapOf(),
        onSuccessCallback: (() -> Unit)? = {},
        onFailCallback: (() -> Unit)? = {},
        session: Session? = null,
    ) {
        if (isDestroying() || isDestroyed()) return

        val onSuccess = onSuccessCallback ?: {}
        val onFail = onFailCallback ?: {}
        val extraParams = extraParams ?: mapOf()

        if (event == null) {
            Log.core.warn("`execute` : wrong params, event is null. Ignoring...")
            return
        }
        val extractAsList = LinkedList<String>().apply { PARAMS_MAP[event]?.let { addAll(it) } }
        val requestParams: MutableMap<String, String> = paramsRepository.getParams(extractAsList, extraParams).toMutableMap()
        processSessionMetricsParams(requestParams)

        // willSendRequest fires before the limit check, so listeners also hear about requests that
        // are then discarded; those get onFail but no didSendRequest.
        sendListeners().forEach { listener ->
            runCatching {
                listener.willSendRequest(event, requestParams)
            }.onFailure { e ->
                Log.core.error("OnSendRequestListener.willSendRequest threw exception: ${e.message}")
            }
        }

        // The lock makes the size check and the add a single step with respect to other execute
        // calls.
        synchronized(requestQueue) {
            if (requestQueue.size > REQUEST_QUEUE_LIMIT) {
                Log.core.error("Request queue limit exceeded on NqsSession. Discarded data to ${eventConsumer.name} ->  $event - $requestParams")
                onFail()
                return
            } else {
                // session defaults to this; executeRequest reads the state of that session to
                // decide whether to hold the request.
                requestQueue.add(
                    SessionRequest(
                        service = event,
                        params = requestParams,
                        session = session ?: this,
                        onSuccessCallback = {
                            sendListeners().forEach { listener ->
                                runCatching {
                                    // Listeners are told first, and the caller's callback runs
                                    // after them.
                                    listener.didSendRequest(event, requestParams, true)
                                }.onFailure { e ->
                                    Log.core.error("OnSendRequestListener.didSendRequest threw exception: ${e.message}")
                                }
                            }
                            onSuccess()
                        },
                        onFailCallback = {
                            sendListeners().forEach { listener ->
                                runCatching {
                                    listener.didSendRequest(event, requestParams, false)
                                }.onFailure { e ->
                                    Log.core.error("OnSendRequestListener.didSendRequest threw exception: ${e.message}")
                                }
                            }
                            onFail()
                        },
                    ),
                )
            }
        }
        // Set when the start request is accepted into the queue, not when it is actually sent.
        if (event == "infinity/session/start") {
            startSent = true
        }
    }

    /**
     * Starts the beat sending process.
     * Ensures that beat requests are sent at regular intervals.
     * Also sends an immediate beat if the time since the last beat exceeds half the interval.
     */
    fun startBeats() {
        // With beatTimeMS of 30000, a restart 20000 ms after the last beat sends one immediately
        // because 20000 > 15000, while a restart after 10000 ms just waits for the timer. A first
        // start only records the time.
        if (isDestroyed() || isDestroying()) return // If already destroyed or being destroyed
        // Mark beats as running
        beatsRunning = true

        // Record the current time if this is the first beat
        if (lastSentElapsedRealtime == 0L) {
            lastSentElapsedRealtime = SystemClock.elapsedRealtime()
        } else if (SystemClock.elapsedRealtime() - lastSentElapsedRealtime > config.beatTimeMS / 2) {
            // Send an immediate beat if the time since the last beat exceeds half the interval
            forceSendBeat()
        }

        // Destroy the existing timer, if any
        timer?.destroy()

        // Create and start a new timer for sending beats at fixed intervals
        timer =
            Timer(this, config.beatTimeMS).apply {
                // The previous timer was destroyed just above, so a single timer drives beats.
                start()
            }
    }

    /**
     * Stops the beat sending process.
     * Sends a final beat request before stopping to ensure no data is lost.
     */
    fun stopBeats() {
        // Send a final beat to cover any remaining time between the last sent beat
        // and the stop request
        forceSendBeat()
        synchronized(this) {
            lastSessionMetrics.clear()
        }
        // Mark beats as not running
        beatsRunning = false

        // Destroy the timer to stop further beat requests
        timer?.destroy()
    }

    /**
     * Each read calls expirationManager.checkExpiration with the current timeout before returning
     * currentState; isActive and isExpired below go through the same check.
     */
    override val state: Session.State
        get() {
            expirationManager.checkExpiration(sessionTimeoutMs)
            return currentState
        }

    override val isActive: Boolean
        get() {
            expirationManager.checkExpiration(sessionTimeoutMs)
            return super.isActive
        }

    override val isExpired: Boolean
        get() {
            expirationManager.checkExpiration(sessionTimeoutMs)
            return super.isExpired
        }

    override fun onRequestSent() {
        // Forwards each sent request to expirationManager.
        expirationManager.onRequestSent()
    }
}
