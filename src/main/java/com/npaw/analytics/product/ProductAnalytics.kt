package com.npaw.analytics.product

import com.npaw.analytics.app.AppUtils
import com.npaw.analytics.session.Session
import com.npaw.analytics.utils.Log.analytics
import com.npaw.analytics.video.VideoAdapter
import com.npaw.analytics.video.VideoAdapterLifecycleListener
import com.npaw.analytics.video.WillSendRequestListener
import com.npaw.core.options.AnalyticsOptions
import com.npaw.core.params.CoreParams
import com.npaw.shared.extensions.Log
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.timerTask

class ProductAnalytics internal constructor(
    private val session: Session,
    private val analyticsOptions: AnalyticsOptions,
    private val coreParams: CoreParams,
    private val addVideoAdapterLifecycleListener: (VideoAdapterLifecycleListener) -> Unit,
    private val removeVideoAdapterLifecycleListener: (VideoAdapterLifecycleListener) -> Unit
) {

    @Volatile
    private var initialized = false

    @Volatile
    var isDestroyed = false
        private set

    @Volatile
    var isDestroying = false
        private set

    /**
     * Used when a caller names no adapter. Events then go to the adapter registered as "default".
     */
    private val VIDEOADAPTER_DEFAULT_IDENTIFIER = "default"

    /*
     * You must trigger the initialization of ProductAnalytics before processing any other event.
     * The session is started on initialization.
     */

    /** Video Adapters */
    private val adapters =
        ConcurrentHashMap<String, VideoAdapter>()
    /**
     * Defaults apply until initialize replaces the settings.
     */
    @Volatile
    private var productAnalyticsSettings: ProductAnalyticsSettings =
        ProductAnalyticsSettings()

    // -- Enums and Models -- //

    enum class EventTypes(val value: String) {
        // value, not the constant name, is what buildDimensions sends as eventType.
        userProfile("User Profile"),
        user("User"),
        navigation("Navigation"),
        attribution("Attribution"),
        section("Section"),
        contentPlayback("Content Playback"),
        search("Search"),
        externalApplication("External Application"),
        engagement("Engagement"),
        interaction("Interaction"),
        custom("Custom Event")
    }

    /**
     * Keeps the caller's dimension and metric maps as passed. They are read only when the queue is
     * replayed.
     */
    private class PendingVideoEvent(
        val eventName: String,
        val contentId: String?,
        val dimensions: Map<String, String>?,
        val metrics: Map<String, Double>
    )

    // -- Variables -- //

    @Volatile
    private var screenName: String = ""

    @Volatile
    private var searchQuery: String = ""

    /**
     * Guards contentHighlightTimer and contentHighlightTimeout. Both are read and written only
     * under this lock.
     */
    private val timerLock = Any()
    private var contentHighlightTimer: Timer? = null
    private var contentHighlightTimeout: TimerTask? = null

    /**
     * Keyed by adapter identifier. Entries are removed on replay, on adapter removal and on
     * destroy.
     */
    private val pendingVideoEvents =
        ConcurrentHashMap<String, CopyOnWriteArrayList<PendingVideoEvent>>()

    private val videoAdapterLifecycleListener =
        object : VideoAdapterLifecycleListener {
            override fun onVideoAdapterCreated(videoAdapter: VideoAdapter) {
                adapterAfterSet(videoAdapter)
            }

            override fun onVideoAdapterPreDestroyed(videoAdapter: VideoAdapter) {
                adapterBeforeRemove(videoAdapter.identifier)
            }
        }

    private val videoRequestListener = object : WillSendRequestListener {
        override fun willSendRequest(
            serviceName: String,
            videoAdapter: VideoAdapter,
            params: Map<String, String>
        ) {
            // Only the "start" service triggers a player event; all other requests are ignored.
            if (serviceName == "start") {
                adapterTrackStart(videoAdapter.identifier)
            }
        }
    }

    /**
     * Registered at construction so adapters created later reach adapterAfterSet. They are kept
     * only after initialize.
     */
    init {
        addVideoAdapterLifecycleListener.invoke(videoAdapterLifecycleListener)
    }

    /**
     * Adapters are registered only once initialized. An adapter created before initialize is
     * ignored by this callback. The request listener is what lets adapterTrackStart see the
     * adapter's "start" request.
     */
    fun adapterAfterSet(adapter: VideoAdapter) {
        if (initialized) {
            this.adapters[adapter.identifier] = adapter
            adapter.addOnWillSendRequestListener(videoRequestListener)
        }
    }

    /**
     * Detach the request listener before dropping the map entry. Any events still queued for this
     * adapter are discarded, not sent. An unknown identifier changes nothing.
     */
    fun adapterBeforeRemove(videoAdapterIdentifier: String) {
        this.adapters[videoAdapterIdentifier]
            ?.also { adapter ->
                adapter.removeOnWillSendRequestListener(videoRequestListener)
            }

        this.adapters.remove(videoAdapterIdentifier)
        this.pendingVideoEvents.remove(videoAdapterIdentifier)
    }

    /**
     * The initialized check here returns silently, so adapter start requests before initialize
     * don't log checkState warnings. The event is sent as "Content Play start".
     */
    fun adapterTrackStart(videoAdapterIdentifier: String) {
        if (initialized) {
            trackPlayerInteraction(
                "start",
                mutableMapOf(),
                mutableMapOf(),
                videoAdapterIdentifier
            )
        }
    }

    private fun cancelContentHighlightTimer() {
        // The monitor is reentrant, so this also works when called from inside contentFocusIn's
        // synchronized(timerLock) block.
        synchronized(timerLock) {
            this.contentHighlightTimeout?.cancel()
            this.contentHighlightTimeout = null

            // A cancelled Timer cannot be rescheduled, so a fresh Timer is built for every
            // highlight. Both fields are null afterwards, and calling this with nothing scheduled
            // is a no-op.
            this.contentHighlightTimer?.cancel()
            this.contentHighlightTimer?.purge()

            this.contentHighlightTimer = null
        }
    }

    /**
     * message completes the warning, e.g. "Cannot track play since Product Analytics is
     * uninitialized."
     */
    private fun checkState(message: String?): Boolean {
        if (!initialized) {
            Log.analytics.warn("Cannot $message since Product Analytics is uninitialized.")
            return false
        }

        return true
    }

    /**
     * Merge order sets precedence. paPage goes in first, then the internal dimensions, then the
     * caller's dimensions, and eventSource/eventType go in last. So caller dimensions can replace
     * paPage or any internal key such as paIsBounce, but never eventSource or eventType. The
     * result always has both "custom" and "top" entries.
     */
    private fun buildDimensions(
        eventType: EventTypes,
        dimensionsInternal: Map<String, String>?,
        dimensionsUser: Map<String, String>?
    ): MutableMap<String, MutableMap<String, String>> {
        val dimensions = mutableMapOf("paPage" to screenName)
        if (dimensionsInternal != null) {
            dimensions.putAll(dimensionsInternal)
        }
        if (dimensionsUser != null) {
            dimensions.putAll(dimensionsUser)
        }
        dimensions.putAll(
            mutableMapOf(
                "eventSource" to "Product Analytics",
                "eventType" to eventType.value
            )
        )

        // These dimensions are moved out of the custom ones and sent at the top level of the event
        val topLevelKeys = arrayOf(
            "contentid",
            "contentId",
            "contentID",
            "utmSource",
            "utmMedium",
            "utmCampaign",
            "utmTerm",
            "utmContent",
            "profileId",
            "profile_id",
            "username"
        )
        // Listed keys are moved, not copied, to the top level. Example: internal {contentId: "a"}
        // and user {contentId: "b", color: "red"} give top {contentId: "b"} and custom {paPage,
        // color, eventSource, eventType}. The variants contentid/contentID/profile_id are matched
        // only by exact spelling.
        val topLevelDimensions = mutableMapOf<String, String>()
        for (key in topLevelKeys) {
            val value = dimensions[key]
            if (value != null) {
                topLevelDimensions[key] = value
            }
        }
        for (key in topLevelKeys) {
            dimensions.remove(key)
        }

        return mutableMapOf(
            "custom" to dimensions,
            "top" to topLevelDimensions
        )
    }

    private fun fireEventInternal(
        eventName: String,
        eventType: EventTypes,
        dimensionsInternal: MutableMap<String, String>? = null,
        dimensionsUser: Map<String, String>? = null,
        metrics: Map<String, Double> = mutableMapOf(),
        hasEndDatetime: Boolean = false
    ) {
        var dimensions: MutableMap<String, MutableMap<String, String>> =
            buildDimensions(eventType, dimensionsInternal, dimensionsUser)

        var dimensionsCustom: MutableMap<String, String> = mutableMapOf()
        var topLevelDimensions: MutableMap<String, String> = mutableMapOf()

        Log.analytics.info(eventName)
        // buildDimensions always returns both keys, so these fallbacks are not taken.
        dimensionsCustom = dimensions["custom"] ?: mutableMapOf()
        topLevelDimensions = dimensions["top"] ?: mutableMapOf()
        // params starts as a copy of the top-level dimensions, and AppUtils adds the custom
        // dimensions and metrics into it.
        val params = topLevelDimensions.toMutableMap()

        AppUtils.populateDimensionsParams(dimensionsCustom, params)
        AppUtils.populateMetricsParams(metrics, params)
        this.session.event(eventName, params, hasEndDatetime)
    }

    private fun fireEventAdapter(
        eventName: String,
        dimensionsInternal: MutableMap<String, String>? = null,
        dimensionsUser: Map<String, String>? = null,
        metrics: Map<String, Double> = mutableMapOf(),
        videoAdapterIdentifier: String = VIDEOADAPTER_DEFAULT_IDENTIFIER,
        hasEndDatetime: Boolean = false
    ) {

        // Player events are always typed contentPlayback. They go to the adapter's player adapter
        // instead of directly to the session.
        val dimensions = buildDimensions(EventTypes.contentPlayback, dimensionsInternal, dimensionsUser)

        val adapter = this.adapters[videoAdapterIdentifier]

        val dimensionsCustom = dimensions["custom"] ?: mutableMapOf()
        val topLevelDimensions = dimensions["top"] ?: mutableMapOf()

        // The adapter may have been removed after handlePlayerEvent found it. The event is then
        // dropped with a warning.
        if (adapter == null) {
            Log.analytics.warn("Adapter event cannot be fired since adapter is unavailable.")
        } else {
            adapter.playerAdapter.fireEvent(
                eventName,
                dimensionsCustom,
                metrics,
                topLevelDimensions,
                hasEndDatetime
            )
        }
    }

    /**
     * userId takes priority over username, and blank values count as absent. A value equal to
     * "unregistered user" after trimming, in any letter case, yields null. Example: " Unregistered
     * User " gives null, while " bob " is returned untrimmed.
     */
    private fun getUserId(): String? {
        val overriddenUserId = when {
            !this.analyticsOptions.userId.isNullOrBlank() -> this.analyticsOptions.userId
            !this.analyticsOptions.username.isNullOrBlank() -> this.analyticsOptions.username
            else -> null
        }
        return if (overriddenUserId?.trim()?.lowercase() == "unregistered user") null else overriddenUserId
    }

    private fun getProfileId() =
        if (!this.analyticsOptions.profileId.isNullOrBlank()) this.analyticsOptions.profileId else null

    private fun setAnonymousUserOptions() {
        // With manageAnonymousUsers the device id becomes the user id; otherwise the user id is
        // cleared. Either way the user type becomes "Unregistered" and the profile is cleared.
        this.analyticsOptions.userId = if (this.productAnalyticsSettings.manageAnonymousUsers) {
            this.coreParams.deviceId
        } else {
            null
        }
        this.analyticsOptions.userType = "Unregistered"
        this.analyticsOptions.profileId = null
    }

    private fun setAuthenticatedUserOptions(userId: String, profileId: String?) {
        this.analyticsOptions.userId = userId
        this.analyticsOptions.userType = "Registered"
        // A blank profile id is stored as null.
        this.analyticsOptions.profileId = profileId?.takeIf { !it.isBlank() }
    }

    private fun trackContentHighlight(
        section: String,
        sectionOrder: Int,
        column: Int,
        row: Int,
        contentID: String,
        dimensions: Map<String, String>?,
        metrics: Map<String, Double>
    ) {
        // This runs when the timer fires. paPage is read then, so it reflects the screen current
        // at firing time, not at focus time.
        fireEventInternal(
            eventName = "Section Content Highlight",
            eventType = EventTypes.section,
            dimensionsInternal = mutableMapOf(
                "paIsBounce" to "true",
                "paIgnoreSession" to "false",
                "section" to section,
                "sectionOrder" to sectionOrder.toString(),
                "column" to column.toString(),
                "row" to row.toString(),
                "contentId" to contentID
            ),
            dimensionsUser = dimensions,
            metrics = metrics,
            hasEndDatetime = false
        )
    }

    private fun trackPlayerEvent(
        eventName: String,
        contentID: String?,
        dimensions: Map<String, String>? = null,
        metrics: Map<String, Double> = mutableMapOf(),
        videoAdapterIdentifier: String = VIDEOADAPTER_DEFAULT_IDENTIFIER
    ) {
        // Player events never count as bounces unless a caller dimension overrides paIsBounce.
        val dim = mutableMapOf<String, String>(
            "paIsBounce" to "false",
            "paIgnoreSession" to "false"
        )
        if (contentID != null) {
            dim["contentId"] = contentID
        }
        fireEventAdapter(
            eventName,
            dimensionsInternal = dim,
            dimensionsUser = dimensions,
            metrics = metrics,
            videoAdapterIdentifier = videoAdapterIdentifier
        )
    }

    /**
     * Player events wait until the adapter reports it has started. Until then they are queued per
     * adapter identifier. The first event that arrives after the start removes the queue, replays
     * it in arrival order, and then sends itself. If no adapter is registered under the
     * identifier, the event is dropped with a warning and is not queued.
     */
    private fun handlePlayerEvent(
        eventName: String,
        contentID: String?,
        dimensions: Map<String, String>? = null,
        metrics: Map<String, Double> = mutableMapOf(),
        videoAdapterIdentifier: String = VIDEOADAPTER_DEFAULT_IDENTIFIER
    ) {
        // If adapter is not started, we add it to pending events
        val adapter = this.adapters[videoAdapterIdentifier]
        if (adapter == null) {
            Log.analytics.warn("Cannot track player event since video adapter is not available")
            return
        }

        synchronized(this.pendingVideoEvents) {
        if (!adapter.flagsState.isStarted) {
            // The start check, the append and the replay below share one lock. Creating the list inside the lock makes
            // sure two first events racing for the same identifier end up in one list, and neither
            // overwrites the other's list.
            val events = this.pendingVideoEvents[videoAdapterIdentifier]
                ?: synchronized(this.pendingVideoEvents) {
                    this.pendingVideoEvents[videoAdapterIdentifier]
                        ?: CopyOnWriteArrayList<PendingVideoEvent>().also {
                            this.pendingVideoEvents[videoAdapterIdentifier] = it
                        }
                }
            events.add(PendingVideoEvent(eventName, contentID, dimensions, metrics))
            return
        }

        // Send pending events
        this.pendingVideoEvents.remove(videoAdapterIdentifier)?.forEach { event ->
            trackPlayerEvent(
                event.eventName,
                event.contentId,
                event.dimensions,
                event.metrics,
                videoAdapterIdentifier
            )
        }
        }
        // Send actual event
        trackPlayerEvent(
            eventName,
            contentID,
            dimensions,
            metrics,
            videoAdapterIdentifier
        )
    }

    private fun loginSuccessfulEvent(
        userId: String,
        dimensions: Map<String, String>? = null,
        metrics: Map<String, Double> = mutableMapOf()
    ) {
        // The user id is sent as "username", which is a top-level key, so it goes at the event's
        // top level.
        fireEventInternal(
            eventName = "User Login Successful",
            eventType = EventTypes.user,
            dimensionsInternal = mutableMapOf(
                "username" to userId,
                "paIsBounce" to "true",
                "paIgnoreSession" to "true"
            ),
            dimensionsUser = dimensions,
            metrics = metrics,
            hasEndDatetime = false
        )
    }

    private fun userProfileSelectedEvent(
        profileId: String,
        profileType: String? = null,
        dimensions: Map<String, String>? = null,
        metrics: Map<String, Double> = HashMap()
    ) {
        // A selection is sent with paIgnoreSession true. Creation and deletion send false.
        val dimensionsInternal = getUserProfileDimensions(
            profileId = profileId,
            profileType = profileType,
            ignoreSession = true
        )
        fireEventInternal(
            eventName = "User Profile Selected",
            eventType = EventTypes.userProfile,
            dimensionsInternal = dimensionsInternal,
            dimensionsUser = dimensions,
            metrics = metrics,
            hasEndDatetime = false
        )
    }

    private fun getUserProfileDimensions(
        profileId: String,
        profileType: String? = null,
        ignoreSession: Boolean = false
    ): MutableMap<String, String> {
        // profileId is a top-level key, so it leaves the custom dimensions.
        val dimensionsInternal = mutableMapOf<String, String>(
            "profileId" to profileId,
            "paIsBounce" to "true",
            "paIgnoreSession" to ignoreSession.toString()
        )
        if (profileType != null) {
            dimensionsInternal["profileType"] = profileType
        }

        return dimensionsInternal
    }

    // -- PUBLIC -- //

    /**
     * This method must be called before sending any event. </br>
     *
     * @param screenName specify the name of the screen that will be sent as default value
     * @param productAnalyticsSettings  specify non-default settings for this ProductAnalytics instance
     */
    fun initialize(
        screenName: String,
        productAnalyticsSettings: ProductAnalyticsSettings
    ) {
        // Order matters here. initialized must be true before newSession, which refuses to run
        // otherwise. The user identity is resolved before the session starts so the new session
        // carries it. Calling initialize again restarts the session.
        this.screenName = screenName

        this.productAnalyticsSettings = productAnalyticsSettings
        // The settings are stored before validate() runs on the stored instance.
        this.productAnalyticsSettings.validate()

        initialized = true

        val username = getUserId()
        if (username == null) {
            setAnonymousUserOptions()
        } else {
            setAuthenticatedUserOptions(
                userId = username,
                profileId = getProfileId()
            )
        }

        newSession()
    }

    /**
     * Starts a new session explicitly.
     */
    fun newSession() {
        if (!initialized) {
            Log.analytics.warn("Cannot start a new session since Product Analytics is uninitialized.")
            return
        }

        // Stop comes before start so the previous session always ends before a new one begins.
        // With no running session, only start has a visible effect from here.
        this.session.stop()
        this.session.start()
    }

    /**
     * Ends session explicitly.
     */
    fun endSession() {
        if (!initialized) {
            Log.analytics.warn("Cannot end session since Product Analytics is uninitialized.")
            return
        }

        this.session.stop()
    }

    /**
     * Remove all the listeners and end an eventual session
     */
    fun destroy() {
        // A second call, or a call made while destroying, returns at once. isDestroying stays true
        // after completion.
        if (isDestroying || isDestroyed) return
        isDestroying = true

        Log.analytics.warn("ProductAnalytics instance destroyed through destroy()")

        // The timer is cancelled first so a pending highlight cannot fire after the session has
        // ended.
        cancelContentHighlightTimer()

        endSession()

        // The keys are copied first because adapterBeforeRemove removes entries from the same map.
        adapters.keys.toList().forEach { key ->
            adapterBeforeRemove(key)
        }

        pendingVideoEvents.clear()
        // Detaching the lifecycle listener stops later adapters from being registered.
        removeVideoAdapterLifecycleListener.invoke(videoAdapterLifecycleListener)

        isDestroyed = true
    }

    /**
     * Tracks external application exit.
     *
     * @param appName exited external application name
     * @param dimensions key-value dimensions of event (e.g. {key:value,...})
     * @param metrics key-value metrics of event (e.g. {key:value,...})
     */
    @JvmOverloads
    fun trackExternalAppExit(
        appName: String,
        dimensions: Map<String, String>? = null,
        metrics: Map<String, Double> = mutableMapOf()
    ) {
        if (!checkState("track external application exit")) return

        // Handle null values out of this
        if (appName == "") {
            Log.analytics.warn("Cannot track external application exit since no appName has been supplied.")
            return
        }

        fireEventInternal(
            eventName = "External Application Exit",
            eventType = EventTypes.externalApplication,
            dimensionsInternal = mutableMapOf(
                "paIsBounce" to "false",
                "paIgnoreSession" to "false",
                "paExtAppName" to appName
            ),
            dimensionsUser = dimensions,
            metrics = metrics,
            hasEndDatetime = false
        )
    }

    /**
     * Tracks external application launch.
     *
     * @param appName launched external application name
     * @param dimensions key-value dimensions of event (e.g. {key:value,...})
     * @param metrics key-value metrics of event (e.g. {key:value,...})
     */
    @JvmOverloads
    fun trackExternalAppLaunch(
        appName: String,
        dimensions: Map<String, String>? = null,
        metrics: Map<String, Double> = mutableMapOf()
    ) {
        if (!checkState("track external application launch")) return

        // Handle null values out of this
        if (appName == "") {
            Log.analytics.warn("Cannot track external application launch since no appName has been supplied.")
            return
        }

        fireEventInternal(
            eventName = "External Application Launch",
            eventType = EventTypes.externalApplication,
            dimensionsInternal = mutableMapOf(
                "paIsBounce" to "false",
                "paIgnoreSession" to "false",
                "paExtAppName" to appName
            ),
            dimensionsUser = dimensions,
            metrics = metrics,
            hasEndDatetime = false
        )
    }

    /**
     * Tracks the user opening a new screen.
     *
     * @param screenName user screen name
     * @param dimensions dimensions key-value dimensions of event (e.g. {key:value,...})
     * @param metrics metrics key-value metrics of event (e.g. {key:value,...})
     */
    @JvmOverloads
    fun trackNavByName(
        screenName: String,
        dimensions: Map<String, String>? = null,
        metrics: Map<String, Double> = mutableMapOf()
    ) {
        if (!checkState("track navigation")) return

        // Handle null values out of this
        if (screenName.isBlank()) {
            Log.analytics.warn("Cannot track navigation since page has not been supplied.")
            return
        }

        // The screen is updated before firing, so this event and every later one carry the new
        // paPage.
        this.screenName = screenName

        fireEventInternal(
            eventName = "paNavigation",
            eventType = EventTypes.navigation,
            dimensionsInternal = mutableMapOf(
                "paIsBounce" to "false",
                "paIgnoreSession" to "false",
                "paRoute" to "",
                "paRouteDomain" to "",
                "paFullRoute" to "",
                "paReferrer" to ""
            ),
            dimensionsUser = dimensions,
            metrics = metrics,
            hasEndDatetime = true
        )
    }

    /**
     * Tracks custom interaction in the content playback area.
     *
     * @param eventName custom event name
     * @param dimensions dimensions key-value dimensions of event (e.g. {key:value,...})
     * @param metrics metrics key-value metrics of event (e.g. {key:value,...})
     * @param videoAdapterIdentifier the identifier of the video adapter associated to the current content playback area
     */
    @JvmOverloads
    fun trackPlayerInteraction(
        eventName: String,
        dimensions: Map<String, String>? = null,
        metrics: Map<String, Double> = mutableMapOf(),
        videoAdapterIdentifier: String = VIDEOADAPTER_DEFAULT_IDENTIFIER
    ) {
        // Example: eventName "pause" is sent as "Content Play pause". Only an empty name is
        // rejected; a blank one passes.
        val playerEventName = "Content Play $eventName"
        if (!checkState("track player interaction")) return

        // Handle null values out of this
        if (eventName == "") {
            Log.analytics.warn("Cannot track player interaction since no interaction name has been supplied.")
            return
        }

        handlePlayerEvent(
            eventName = playerEventName,
            contentID = null,
            dimensions = dimensions,
            metrics = metrics,
            videoAdapterIdentifier = videoAdapterIdentifier
        )
    }

    /**
     * Tracks a simple click.
     *
     * @param controlName name of the control used to click
     * @param dimensions dimensions key-value dimensions of event (e.g. {key:value,...})
     * @param metrics metrics key-value metrics of event (e.g. {key:value,...})
     * @param hasEndDatetime whether the event has an end datetime
     */
    @JvmOverloads
    fun trackClick(
        controlName: String,
        dimensions: Map<String, String>? = null,
        metrics: Map<String, Double> = mutableMapOf(),
        hasEndDatetime: Boolean = false
    ) {
        if (!checkState("track click event")) return

        // Handle null values out of this
        if (controlName == "") {
            Log.analytics.warn("Cannot track click event since no controlName has been supplied.")
            return
        }

        fireEventInternal(
            eventName = "Click",
            eventType = EventTypes.interaction,
            dimensionsInternal = mutableMapOf(
                "paIsBounce" to "false",
                "paIgnoreSession" to "false",
                "controlName" to controlName
            ),
            dimensionsUser = dimensions,
            metrics = metrics,
            hasEndDatetime = hasEndDatetime
        )
    }

    /**
     * Tracks a custom named event.
     *
     * @param eventName custom event name
     * @param dimensions dimensions key-value dimensions of event (e.g. {key:value,...})
     * @param metrics metrics key-value metrics of event (e.g. {key:value,...})
     * @param hasEndDatetime whether the event has an end datetime
     */
    @JvmOverloads
    fun trackEvent(
        eventName: String,
        dimensions: Map<String, String>? = null,
        metrics: Map<String, Double> = mutableMapOf(),
        hasEndDatetime: Boolean = false
    ) {
        if (!checkState("track custom event")) return

        // Handle null values out of this
        if (eventName == "") {
            Log.analytics.warn("Cannot track custom event since no eventName has been supplied.")
            return
        }

        fireEventInternal(
            eventName = "Custom $eventName",
            eventType = EventTypes.custom,
            dimensionsInternal = mutableMapOf(
                "paIsBounce" to "false",
                "paIgnoreSession" to "false"
            ),
            dimensionsUser = dimensions,
            metrics = metrics,
            hasEndDatetime = hasEndDatetime
        )
    }

    /**
     * Tracks the content a user has started playing.
     *
     * @param contentID the unique identifier of the content
     * @param dimensions dimensions key-value dimensions of event (e.g. {key:value,...})
     * @param metrics metrics key-value metrics of event (e.g. {key:value,...})
     * @param videoAdapterIdentifier the identifier of the video adapter associated to the current content playback area
     */
    @JvmOverloads
    fun trackPlay(
        contentID: String,
        dimensions: Map<String, String>? = null,
        metrics: Map<String, Double> = mutableMapOf(),
        videoAdapterIdentifier: String = VIDEOADAPTER_DEFAULT_IDENTIFIER
    ) {
        if (!checkState("track play")) return

        // Handle null values out of this
        if (contentID == "") {
            Log.analytics.warn("Cannot track play since no contentID has been supplied.")
            return
        }

        handlePlayerEvent(
            eventName = "Content Play",
            contentID = contentID,
            dimensions = dimensions,
            metrics = metrics,
            videoAdapterIdentifier = videoAdapterIdentifier
        )
    }

    /**
     * Tracks the attribution of the user (UTM parameters). Empty UTM values are ignored
     * and nothing is tracked if none is supplied.
     *
     * @param utmSource UTM source
     * @param utmMedium UTM medium (optional)
     * @param utmCampaign UTM campaign (optional)
     * @param utmTerm UTM term (optional)
     * @param utmContent UTM content (optional)
     * @param dimensions dimensions key-value dimensions of event (e.g. {key:value,...})
     * @param metrics metrics key-value metrics of event (e.g. {key:value,...})
     */
    @JvmOverloads
    fun trackAttribution(
        utmSource: String,
        utmMedium: String? = null,
        utmCampaign: String? = null,
        utmTerm: String? = null,
        utmContent: String? = null,
        dimensions: Map<String, String>? = null,
        metrics: Map<String, Double> = mutableMapOf()
    ) {
        // The UTM values are collected before the state check. Empty and null ones are skipped. If
        // none remain, nothing is sent and no warning is logged.
        val dimensionsUser = mutableMapOf<String, String>()
        if (utmSource != "") {
            dimensionsUser["utmSource"] = utmSource
        }
        if (utmMedium != null && utmMedium != "") {
            dimensionsUser["utmMedium"] = utmMedium
        }
        if (utmCampaign != null && utmCampaign != "") {
            dimensionsUser["utmCampaign"] = utmCampaign
        }
        if (utmTerm != null && utmTerm != "") {
            dimensionsUser["utmTerm"] = utmTerm
        }
        if (utmContent != null && utmContent != "") {
            dimensionsUser["utmContent"] = utmContent
        }
        if (!checkState("track attribution") || dimensionsUser.isEmpty()) return

        val dimensionsInternal = mutableMapOf(
            "paIsBounce" to "true",
            "paIgnoreSession" to "false",
            "utmUrl" to ""
        )
        // UTM keys are top-level keys, so they leave custom. A caller dimension with the same key
        // replaces the value. Example: utmSource "news" with dimensions {utmSource: "x"} sends top
        // utmSource "x".
        dimensionsInternal.putAll(dimensionsUser)

        fireEventInternal(
            eventName = "Attribution",
            eventType = EventTypes.attribution,
            dimensionsInternal = dimensionsInternal,
            dimensionsUser = dimensions,
            metrics = metrics,
            hasEndDatetime = false
        )
    }
    /**
     * Tracks the creation of a user profile.
     *
     * @param profileId the unique identifier of the created profile
     * @param profileType the type of profile (optional)
     * @param dimensions dimensions key-value dimensions of event (e.g. {key:value,...})
     * @param metrics metrics key-value metrics of event (e.g. {key:value,...})
     */
    @JvmOverloads
    fun userProfileCreated(
        profileId: String,
        profileType: String? = null,
        dimensions: Map<String, String>? = null,
        metrics: Map<String, Double> = HashMap()
    ) {
        if (!checkState("create user profile")) return

        // Handle null values out of this
        if (profileId.isBlank()) {
            Log.analytics.warn("Cannot create user profile since profileId is unset.")
            return
        }

        val dimensionsInternal = getUserProfileDimensions(
            profileId = profileId,
            profileType = profileType,
            ignoreSession = false
        )
        fireEventInternal(
            eventName = "User Profile Created",
            eventType = EventTypes.userProfile,
            dimensionsInternal = dimensionsInternal,
            dimensionsUser = dimensions,
            metrics = metrics,
            hasEndDatetime = false
        )
    }

    /**
     * Tracks the deletion of a user profile.
     *
     * @param profileId the unique identifier of the deleted profile
     * @param dimensions dimensions key-value dimensions of event (e.g. {key:value,...})
     * @param metrics metrics key-value metrics of event (e.g. {key:value,...})
     */
    @JvmOverloads
    fun userProfileDeleted(
        profileId: String,
        dimensions: Map<String, String>? = null,
        metrics: Map<String, Double> = HashMap()
    ) {
        if (!checkState("delete user profile")) return

        // Handle null values out of this
        if (profileId.isBlank()) {
            Log.analytics.warn("Cannot delete user profile since profileId is unset.")
            return
        }

        val dimensionsInternal = getUserProfileDimensions(
            profileId = profileId,
            profileType = null,
            ignoreSession = false
        )
        fireEventInternal(
            eventName = "User Profile Deleted",
            eventType = EventTypes.userProfile,
            dimensionsInternal = dimensionsInternal,
            dimensionsUser = dimensions,
            metrics = metrics,
            hasEndDatetime = false
        )
    }

    /**
     * Selects a profile and starts a new session.
     *
     * @param profileId the unique identifier of the selected profile
     * @param profileType the type of profile (optional)
     * @param dimensions dimensions key-value dimensions of event (e.g. {key:value,...})
     * @param metrics metrics key-value metrics of event (e.g. {key:value,...})
     *
     */
    @JvmOverloads
    fun userProfileSelected(
        profileId: String,
        profileType: String? = null,
        dimensions: Map<String, String>? = null,
        metrics: Map<String, Double> = HashMap()
    ) {
        if (!checkState("select user profile")) return

        // Handle null values out of this
        if (profileId.isBlank()) {
            Log.analytics.warn("Cannot select user profile since profileId is unset.")
            return
        }

        // The selection event is sent before the identity changes and the session restarts, so it
        // belongs to the outgoing session.
        userProfileSelectedEvent(
            profileId = profileId,
            profileType = profileType,
            dimensions = dimensions,
            metrics = metrics
        )

        // The current user id is kept. When none is set, an empty user id is stored with type
        // "Registered".
        val userId = getUserId()
        setAuthenticatedUserOptions(
            userId = userId ?: "",
            profileId = profileId
        )

        newSession()
    }

    /**
     * Tracks a successful login and starts a new session.
     *
     * @param dimensions dimensions key-value dimensions of event (e.g. {key:value,...})
     * @param metrics metrics key-value metrics of event (e.g. {key:value,...})
     */
    @JvmOverloads
    fun loginSuccessful(
        userId: String,
        dimensions: Map<String, String>? = null,
        metrics: Map<String, Double> = mutableMapOf()
    ) {
        if (!checkState("log in successfully")) return

        // Handle null values out of this
        if (userId.isBlank()) {
            Log.analytics.warn("Cannot log in successfully since userId is unset.")
            return
        }

        // The login event goes out under the previous identity and session. The one-argument
        // variant then clears any stored profile.
        loginSuccessfulEvent(
            userId = userId,
            dimensions = dimensions,
            metrics = metrics
        )
        setAuthenticatedUserOptions(
            userId = userId,
            profileId = null
        )

        newSession()
    }

    /**
     * Tracks a successful login and starts a new session.
     *
     * @param profileId the unique identifier of the selected profile
     * @param profileType the type of profile (optional)
     * @param dimensions dimensions key-value dimensions of event (e.g. {key:value,...})
     * @param metrics metrics key-value metrics of event (e.g. {key:value,...})
     */
    @JvmOverloads
    fun loginSuccessful(
        userId: String,
        profileId: String,
        profileType: String? = null,
        dimensions: Map<String, String>? = null,
        metrics: Map<String, Double> = mutableMapOf()
    ) {
        if (!checkState("log in successfully")) return

        // Handle null values out of this
        if (userId.isBlank()) {
            Log.analytics.warn("Cannot log in successfully since userId is unset.")
            return
        }

        if (profileId.isBlank()) {
            Log.analytics.warn("Cannot log in successfully since profileId is unset.")
            return
        }

        // Both events share the same caller dimensions and metrics and are sent before the
        // identity switch and newSession.
        loginSuccessfulEvent(
            userId = userId,
            dimensions = dimensions,
            metrics = metrics
        )
        // profileType is sent only when given; the stored options never keep it.
        userProfileSelectedEvent(
            profileId = profileId,
            profileType = profileType,
            dimensions = dimensions,
            metrics = metrics
        )

        setAuthenticatedUserOptions(
            userId = userId,
            profileId = profileId
        )

        newSession()
    }

    /**
     * Tracks a user's login error.
     *
     * @param dimensions dimensions key-value dimensions of event (e.g. {key:value,...})
     * @param metrics metrics key-value metrics of event (e.g. {key:value,...})
     */
    @JvmOverloads
    fun loginUnsuccessful(
        dimensions: Map<String, String>? = null,
        metrics: Map<String, Double> = mutableMapOf()
    ) {
        if (!checkState("track log in error")) return

        // A failed login leaves identity and session unchanged.
        fireEventInternal(
            eventName = "User Login Unsuccessful",
            eventType = EventTypes.user,
            dimensionsInternal = mutableMapOf(
                "paIsBounce" to "true",
                "paIgnoreSession" to "false"
            ),
            dimensionsUser = dimensions,
            metrics = metrics,
            hasEndDatetime = false
        )
    }

    /**
     * Tracks the logout of the user.
     *
     * @param dimensions dimensions key-value dimensions of event (e.g. {key:value,...})
     * @param metrics metrics key-value metrics of event (e.g. {key:value,...})
     */
    @JvmOverloads
    fun logout(
        dimensions: Map<String, String>? = null,
        metrics: Map<String, Double> = mutableMapOf()
    ) {
        if (!checkState("log out")) return

        fireEventInternal(
            eventName = "User Logout",
            eventType = EventTypes.user,
            dimensionsInternal = mutableMapOf(
                "paIsBounce" to "true",
                "paIgnoreSession" to "false"
            ),
            dimensionsUser = dimensions,
            metrics = metrics,
            hasEndDatetime = false
        )

        // Logout is reported under the authenticated identity first. Only then does the user
        // become anonymous, and the new session starts with that anonymous identity.
        setAnonymousUserOptions()
        newSession()
    }

    /**
     * Starts tracking content highlight event after a user has focused on a content item. If the method is not cancelled
     * before the configured highlightContentAfter delay elapses, the event will be fired.
     * </br>Content highlight event contains the latest content item that has been focused.
     *
     * @param section the section where the item is located
     * @param sectionOrder index number defining the numerical vertical position of the section. 1 is the first section
     * @param column index number defining the numerical horizontal position of the item. 1 is the first item
     * @param row index number defining the numerical vertical position of the item. 1 is the first item
     * @param contentID the unique identifier for the item
     * @param dimensions dimensions key-value dimensions of event (e.g. {key:value,...})
     * @param metrics metrics key-value metrics of event (e.g. {key:value,...})
     */
    @JvmOverloads
    fun contentFocusIn(
        section: String,
        sectionOrder: Int,
        column: Int,
        row: Int,
        contentID: String,
        dimensions: Map<String, String>? = null,
        metrics: Map<String, Double> = mutableMapOf()
    ) {
        // Cancel previously pending highlights
        contentFocusOut()

        // The earlier highlight is cancelled even when this call is then rejected or
        // uninitialized.
        if (!checkState("track content highlight")) return

        // Handle null values out of this
        if (section == "") {
            Log.analytics.warn("Cannot track content highlight since no section has been supplied.")
            return
        }

        // Positions are 1-based. Zero or negative values reject the highlight without scheduling
        // anything.
        if (sectionOrder < 1) {
            Log.analytics.warn("Cannot track content highlight since sectionOrder is invalid.")
            return
        }

        if (column < 1) {
            Log.analytics.warn("Cannot track content highlight since column is invalid.")
            return
        }

        if (row < 1) {
            Log.analytics.warn("Cannot track content highlight since row is invalid.")
            return
        }

        if (contentID == "") {
            Log.analytics.warn("Cannot track content highlight since no contentID has been supplied.")
            return
        }

        // The lock is re-taken here because contentFocusOut above ran outside it. Another thread
        // may have scheduled a highlight since then, and cancelling again under the lock keeps at
        // most one pending highlight.
        synchronized(timerLock) {
            cancelContentHighlightTimer()

            // The task captures the arguments of this call. A later focus replaces it only by
            // cancelling it first.
            this.contentHighlightTimeout = timerTask {
                trackContentHighlight(
                    section = section,
                    sectionOrder = sectionOrder,
                    column = column,
                    row = row,
                    contentID = contentID,
                    dimensions = dimensions,
                    metrics = metrics
                )
            }

            // The daemon flag keeps this timer thread from holding the process open. The task runs
            // on the timer thread, not the caller's.
            Timer("ContentHighlightTimer", true)
                .also { this.contentHighlightTimer = it }
                .schedule(
                    contentHighlightTimeout,
                    this.productAnalyticsSettings.highlightContentAfter
                )
        }
    }

    /**
     * Cancels tracking a content highlight.
     */
    fun contentFocusOut() {
        cancelContentHighlightTimer()
    }

    /**
     * Tracks a content click.
     *
     * @param section the section where the item is located.
     * @param sectionOrder index number defining the numerical vertical position of the section. 1 is the first section
     * @param column index number defining the numerical horizontal position of the item. 1 is the first item
     * @param row index number defining the numerical vertical position of the item. 1 is the first item
     * @param contentID the unique identifier for the item
     * @param dimensions dimensions key-value dimensions of event (e.g. {key:value,...})
     * @param metrics metrics key-value metrics of event (e.g. {key:value,...})
     */
    @JvmOverloads
    fun trackContentClick(
        section: String,
        sectionOrder: Int,
        column: Int,
        row: Int,
        contentID: String,
        dimensions: Map<String, String>? = null,
        metrics: Map<String, Double> = mutableMapOf()
    ) {
        if (!checkState("track content click")) return

        // Handle null values out of this
        if (section == "") {
            Log.analytics.warn("Cannot track content click since no section has been supplied.")
            return
        }

        if (sectionOrder < 1) {
            Log.analytics.warn("Cannot track content click since sectionOrder is invalid.")
            return
        }

        if (column < 1) {
            Log.analytics.warn("Cannot track content click since column is invalid.")
            return
        }

        if (row < 1) {
            Log.analytics.warn("Cannot track content click since row is invalid.")
            return
        }

        if (contentID == "") {
            Log.analytics.warn("Cannot track content click since no contentID has been supplied.")
            return
        }

        fireEventInternal(
            eventName = "Section Content Click",
            eventType = EventTypes.section,
            dimensionsInternal = mutableMapOf(
                "paIsBounce" to "false",
                "paIgnoreSession" to "false",
                "section" to section,
                "sectionOrder" to sectionOrder.toString(),
                "column" to column.toString(),
                "row" to row.toString(),
                "contentId" to contentID
            ),
            dimensionsUser = dimensions,
            metrics = metrics,
            hasEndDatetime = false
        )
    }

    /**
     * Tracks a search query.
     *
     * @param searchQuery search query input by the user
     * @param dimensions dimensions key-value dimensions of event (e.g. {key:value,...})
     * @param metrics metrics key-value metrics of event (e.g. {key:value,...})
     */
    @JvmOverloads
    fun trackSearchQuery(
        searchQuery: String,
        dimensions: Map<String, String>? = null,
        metrics: Map<String, Double> = mutableMapOf()
    ) {
        if (!checkState("track search query")) return

        // Handle null values out of this
        if (searchQuery == "") {
            Log.analytics.warn("Cannot track search query since no searchQuery has been supplied.")
            return
        }

        // Stored as the default query for later result and click events.
        this.searchQuery = searchQuery

        fireEventInternal(
            eventName = "Search Query",
            eventType = EventTypes.search,
            dimensionsInternal = mutableMapOf(
                "paIsBounce" to "false",
                "paIgnoreSession" to "false",
                "query" to this.searchQuery
            ),
            dimensionsUser = dimensions,
            metrics = metrics,
            hasEndDatetime = false
        )
    }

    /**
     * Tracks a search result.
     *
     * @param resultCount the number of results returned by the search query
     * @param searchQuery search query input by the user. If missing, the searchQuery from trackSearchQuery is added by default
     * @param dimensions dimensions key-value dimensions of event (e.g. {key:value,...})
     * @param metrics metrics key-value metrics of event (e.g. {key:value,...})
     */
    @JvmOverloads
    fun trackSearchResult(
        resultCount: Int,
        searchQuery: String? = null,
        dimensions: Map<String, String>? = null,
        metrics: Map<String, Double> = mutableMapOf()
    ) {
        if (!checkState("track search result")) return

        // Handle null values out of this
        if (resultCount < 0) {
            Log.analytics.warn("Cannot track search result since resultCount is invalid.")
            return
        }

        // A null or empty query falls back to the last one given to trackSearchQuery, which is
        // empty until then. A resultCount of 0 is accepted.
        val q = if (searchQuery.isNullOrEmpty()) this.searchQuery else searchQuery

        fireEventInternal(
            eventName = "Search Results",
            eventType = EventTypes.search,
            dimensionsInternal = mutableMapOf(
                "paIsBounce" to "true",
                "paIgnoreSession" to "false",
                "query" to q,
                "resultCount" to resultCount.toString()
            ),
            dimensionsUser = dimensions,
            metrics = metrics,
            hasEndDatetime = false
        )
    }

    /**
     * Tracks a search result click.
     *
     * @param section The section where the item is located
     * @param sectionOrder Index number defining the numerical vertical position of the section. 1 is the first section
     * @param column Index number defining the numerical horizontal position of the item. 1 is the first item
     * @param row Index number defining the numerical vertical position of the item. 1 is the first item
     * @param contentID The unique identifier for the item
     * @param searchQuery Search query input by the user. If missing, the searchQuery from trackSearchQuery is added by default
     * @param dimensions dimensions key-value dimensions of event (e.g. {key:value,...})
     * @param metrics metrics key-value metrics of event (e.g. {key:value,...})
     */
    @JvmOverloads
    fun trackSearchClick(
        section: String,
        sectionOrder: Int,
        column: Int,
        row: Int,
        contentID: String,
        searchQuery: String? = null,
        dimensions: Map<String, String>? = null,
        metrics: Map<String, Double> = mutableMapOf()
    ) {
        // section and sectionOrder are not validated here; they are defaulted below.
        if (!checkState("track search click")) return

        // Handle null values out of this
        if (column < 1) {
            Log.analytics.warn("Cannot track search click since column is invalid.")
            return
        }

        if (row < 1) {
            Log.analytics.warn("Cannot track search click since row is invalid.")
            return
        }

        if (contentID == "") {
            Log.analytics.warn("Cannot track search click since no contentID has been supplied.")
            return
        }

        val q = if (searchQuery.isNullOrEmpty()) this.searchQuery else searchQuery
        // Unlike trackContentClick, a missing section or order is defaulted rather than rejected.
        // Example: section "" with sectionOrder 0 sends "Search" and "1". A blank but non-empty
        // section is kept as is.
        val sectionName = if (section == "") "Search" else section
        val sectionOrderValue = if (sectionOrder < 1) 1 else sectionOrder

        fireEventInternal(
            eventName = "Search Result Click",
            eventType = EventTypes.search,
            dimensionsInternal = mutableMapOf(
                "paIsBounce" to "false",
                "paIgnoreSession" to "false",
                "query" to q,
                "section" to sectionName,
                "sectionOrder" to sectionOrderValue.toString(),
                "column" to column.toString(),
                "row" to row.toString(),
                "contentId" to contentID
            ),
            dimensionsUser = dimensions,
            metrics = metrics,
            hasEndDatetime = false
        )
    }

    /**
     * Tracks a section visible.
     *
     * @param section the section
     * @param sectionOrder index number defining the numerical vertical position of the section. 1 is the first section
     * @param dimensions dimensions key-value dimensions of event (e.g. {key:value,...})
     * @param metrics metrics key-value metrics of event (e.g. {key:value,...})
     */
    @JvmOverloads
    fun trackSectionVisible(
        section: String,
        sectionOrder: Int,
        dimensions: Map<String, String>? = null,
        metrics: Map<String, Double> = mutableMapOf()
    ) {
        if (!checkState("track section visible")) return

        // Handle null values out of this
        if (section == "") {
            Log.analytics.warn("Cannot track section visible since no section has been supplied.")
            return
        }

        if (sectionOrder < 1) {
            Log.analytics.warn("Cannot track section visible since sectionOrder is invalid.")
            return
        }

        fireEventInternal(
            eventName = "Section Visible",
            eventType = EventTypes.section,
            dimensionsInternal = mutableMapOf(
                "paIsBounce" to "true",
                "paIgnoreSession" to "false",
                "section" to section,
                "sectionOrder" to sectionOrder.toString()
            ),
            dimensionsUser = dimensions,
            metrics = metrics,
            hasEndDatetime = false
        )
    }

    /**
     * Tracks a section hidden.
     *
     * @param section the section
     * @param sectionOrder index number defining the numerical vertical position of the section. 1 is the first section
     * @param dimensions dimensions key-value dimensions of event (e.g. {key:value,...})
     * @param metrics metrics key-value metrics of event (e.g. {key:value,...})
     */
    @JvmOverloads
    fun trackSectionHidden(
        section: String,
        sectionOrder: Int,
        dimensions: Map<String, String>? = null,
        metrics: Map<String, Double> = mutableMapOf()
    ) {
        if (!checkState("track section hidden")) return

        // Handle null values out of this
        if (section == "") {
            Log.analytics.warn("Cannot track section hidden since no section has been supplied.")
            return
        }

        if (sectionOrder < 1) {
            Log.analytics.warn("Cannot track section hidden since sectionOrder is invalid.")
            return
        }

        fireEventInternal(
            eventName = "Section Hidden",
            eventType = EventTypes.section,
            dimensionsInternal = mutableMapOf(
                "paIsBounce" to "true",
                "paIgnoreSession" to "false",
                "section" to section,
                "sectionOrder" to sectionOrder.toString()
            ),
            dimensionsUser = dimensions,
            metrics = metrics,
            hasEndDatetime = false
        )
    }

    /**
     * Tracks custom engagement track event
     *
     * @param eventName custom engagement name
     * @param contentID the unique identifier for the item
     * @param dimensions dimensions key-value dimensions of event (e.g. {key:value,...})
     * @param metrics metrics key-value metrics of event (e.g. {key:value,...})
     */
    @JvmOverloads
    fun trackEngagementEvent(
        eventName: String,
        contentID: String,
        dimensions: Map<String, String>? = null,
        metrics: Map<String, Double> = mutableMapOf()
    ) {
        if (!checkState("track engagement event")) return

        // Handle null values out of this
        if (eventName == "") {
            Log.analytics.warn("Cannot track engagement event since no eventName has been supplied.")
            return
        }

        if (contentID == "") {
            Log.analytics.warn("Cannot track engagement event since no contentID has been supplied.")
            return
        }

        fireEventInternal(
            eventName = "Engagement $eventName",
            eventType = EventTypes.engagement,
            dimensionsInternal = mutableMapOf(
                "paIsBounce" to "false",
                "paIgnoreSession" to "false",
                "contentId" to contentID
            ),
            dimensionsUser = dimensions,
            metrics = metrics,
            hasEndDatetime = false
        )
    }
}
