/*
 * Hosts a Jetpack Compose microdrama player inside a ComposeView for React Native and bridges data
 * both ways. The "config" and "data" props arrive as ReadableMaps. Each is converted to a map,
 * serialized to JSON and parsed into a payload object. Metadata and user status are then rebuilt
 * from whichever payloads have arrived so far, so either prop may come first. In the other
 * direction, each player callback becomes a WritableMap and is sent through RCTEventEmitter under
 * a name listed in getExportedCustomBubblingEventTypeConstants.
 */
package com.ixletor.playback.view

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import com.facebook.react.bridge.Arguments.createMap
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.ixletor.playback.actionName
import com.ixletor.playback.mediaTypeName
import com.ixletor.playback.playbackStateName
import converters.errorToMap
import converters.fromJson
import converters.toJson
import converters.toMap
import errors.Error
import media.MediaType2
import model.EndBehaviour
import model.MicrodramaState
import model.MicrodramaVideo
import model.PlaybackState
import model.PlaybackStats
import model.PlayerConfig
import model.RecommendationAction
import model.UserStatus
import model.VideoMetadata
import payload.MicrodramaConfigPayload
import payload.MicrodramaDataPayload
import ui.MicroDramaView
import ui.logger

class MicrodramaViewManager : SimpleViewManager<ComposeView>() {
    /**
     * Reassigned on every createViewInstance call, so it holds the most recently created view. The
     * event callbacks use their own captured composeView instead. The prop setters ignore their
     * view argument, so all fields below are shared by every view this manager instance creates.
     */
    private lateinit var view: ComposeView
    private lateinit var context: ReactContext
    // Snapshot state, like userStatus and metadata below, so a composed view is redrawn when a
    // later prop update replaces them.
    private var microdramaVideos: MutableList<MicrodramaVideo> by mutableStateOf(mutableListOf())
    /**
     * Stays null until the first non-null config prop arrives. The builders then substitute
     * defaults for every value it would supply.
     */
    private var microdramaConfigPayload: MicrodramaConfigPayload? = null
    private var microdramaContentDataPayload: MicrodramaDataPayload? = null
    private var userStatus: UserStatus by mutableStateOf(UserStatus(false, false))
    /**
     * Matches what buildMicrodramaMetadata produces before any payload arrives: an empty title, no
     * description and SWIPE.
     */
    private var metadata: VideoMetadata by mutableStateOf(VideoMetadata("", null, EndBehaviour.SWIPE))

    override fun getName(): String {
        return COMPONENT_NAME;
    }

    /**
     * Matching is exact and case-sensitive. Null, an unknown value, or "Repeat" with a capital
     * letter all fall through to SWIPE.
     */
    private fun toEndBehaviour(value: String?): EndBehaviour {
        return when (value) {
            "swipe" -> EndBehaviour.SWIPE
            "repeat" -> EndBehaviour.REPEAT
            "pause" -> EndBehaviour.PAUSE
            else -> EndBehaviour.SWIPE
        }
    }

    /**
     * Combines both payloads: title and description come from the data payload, and end behaviour
     * comes from the config payload. If config arrives first with "pause", metadata becomes ("",
     * null, PAUSE) until the data prop fills in the title.
     */
    private fun buildMicrodramaMetadata() {
        metadata = VideoMetadata(microdramaContentDataPayload?.title ?: "", microdramaContentDataPayload?.description,
            toEndBehaviour(microdramaConfigPayload?.endBehaviour))
    }

    /**
     * Depends only on the config payload, with each missing flag defaulting to false. For example,
     * a config with isFavorite true and no isSubscribed gives UserStatus(true, false).
     */
    private fun buildMicrodramaUserStatus() {
        userStatus = UserStatus(microdramaConfigPayload?.isFavorite ?: false, microdramaConfigPayload?.isSubscribed ?: false)
    }

    @ReactProp(name = "config")
    fun setConfig(view: ComposeView?, config: ReadableMap?) {
        // A null prop skips the whole branch, so the previously parsed payload and derived state
        // stay as they were.
        val configMap = config?.let { toMap(it) };
        if (configMap != null) {
            // The JSON round trip lets fromJson map the untyped nested map onto the typed payload
            // class.
            val json = toJson(configMap)
            microdramaConfigPayload = fromJson(json, MicrodramaConfigPayload::class.java)
            // End behaviour lives in the config payload, so metadata must be rebuilt here as well
            // as after a data update.
            buildMicrodramaMetadata()
            buildMicrodramaUserStatus()
        }
    }

    @ReactProp(name = "data")
    fun setMicrodramaData(view: ComposeView?, videos: ReadableMap?) {
        // Same conversion path as setConfig. A null prop leaves the current videos and payload
        // untouched.
        val videosMap = videos?.let { toMap(it) };
        if (videosMap != null) {
            val json = toJson(videosMap)
            val dataPayload = fromJson(json, MicrodramaDataPayload::class.java)
            microdramaContentDataPayload = dataPayload
            // Assigning a new list to the state-backed property is what Compose observes. Adding
            // to the existing list in place would not trigger recomposition.
            this.microdramaVideos = dataPayload.videos.toMutableList()
            buildMicrodramaMetadata()
            buildMicrodramaUserStatus()
        }
    }

    /**
     * The callbacks built in createComposeView capture the view they were built for, so their
     * events carry that view's id.
     */
    override fun createViewInstance(context: ThemedReactContext): ComposeView {
        view = createComposeView(context)
        this.context = context
        return view
    }

    private fun createComposeView(context: ThemedReactContext): ComposeView {
        // Builds the ComposeView on the current activity when the React context has one, otherwise
        // on the themed context itself.
        val currentActivity = context.currentActivity
        val composeView = if (currentActivity != null) {
            ComposeView(currentActivity)
        } else {
            ComposeView(context)
        }
        // The content lambda runs at composition, so the state is built from the manager's fields
        // as they stand then, and again whenever a prop update changes them.
        composeView.setContent {
            MaterialTheme {
                // A fresh default PlayerConfig is passed on each composition. The trailing block
                // registers the callbacks that forward player events to JS.
                MicroDramaView(
                    MicrodramaState(microdramaVideos, metadata, userStatus),
                    PlayerConfig()
                ) {
                    // Each callback sends the event first and then logs it. Passing the captured
                    // composeView ties the event to the view that raised it.
                    onEpisodeChange { video ->
                        sendClickEventEpisodeChange(context, composeView, video)
                        logger.e { "\$\$\$ Episode changed to " + video.mediaUrl }
                    }
                    onFavoriteToggle { favorite ->
                        sendClickEventFavouriteChange(context, composeView, favorite)
                        logger.e { "\$\$\$ Favorite toggled: " + favorite }
                    }
                    onRequireEntitlement { action ->
                        sendClickEventRequireEntitlement(context, composeView, action)
                        logger.e { "\$\$\$ Prompt subscription UI" }
                    }
                    onShowRecommendation { action ->
                        sendClickEventShowRecommendation(context, composeView, action)
                        logger.e { "\$\$\$ Prompt subscription UI" }
                    }
                    // Errors carry the failing video, so JS can tell which episode failed.
                    onError { error, video ->
                        sendClickEventError(context, composeView, error, video)
                        logger.e { "\$\$\$ Playback error: " + error + ", " + video }
                    }
                    onPlaybackStateChange { playbackState, playbackStats, video ->
                        sendClickEventPlaybackStateChange(context, composeView, playbackState, playbackStats, video)
                        logger.e { "\$\$\$ Playback state: " + playbackState + ", Stats: " + playbackStats + ", " + video }
                    }
                    // Back and share callbacks carry no data, so their events are sent with an
                    // empty map.
                    onBackButtonPressed {
                        sendClickEventBackButtonPressed(context, composeView)
                        logger.e { "\$\$\$ back button clicked" }
                    }
                    onShareButtonPressed {
                        sendClickEventShareButtonPressed(context, composeView)
                        logger.e { "\$\$\$ share button clicked" }
                    }
                }
            }
        }
        return composeView
    }

    /**
     * Sends { microdramaVideo: { mediaUrl, episodeNumber, isEntitledToPlay, mediaType } }. The
     * error and playback-state events repeat this same video map.
     */
    private fun sendClickEventEpisodeChange(
        context: ReactContext,
        composeView: ComposeView,
        video: MicrodramaVideo
    ) {
        val microdramaVideoMap = createMap()
        microdramaVideoMap.putString("mediaUrl", video.mediaUrl)
        microdramaVideoMap.putInt("episodeNumber", video.episodeNumber)
        microdramaVideoMap.putBoolean("isEntitledToPlay", video.isEntitledToPlay)

        // A video with no media type is reported to JS as HLS.
        val mediaType = video.mediaType ?: MediaType2.HLS
        val mediaTypeString = mediaTypeName(mediaType)
        microdramaVideoMap.putString("mediaType", mediaTypeString)

        val eventMap = createMap()
        eventMap.putMap("microdramaVideo", microdramaVideoMap)

        // The event is addressed by the view's id. Its name must match a key exported in
        // getExportedCustomBubblingEventTypeConstants, or JS will not receive it.
        context.getJSModule(RCTEventEmitter::class.java).receiveEvent(
            composeView.id,
            "onEpisodeChange",
            eventMap
        )
    }

    /**
     * Sends { isFavorite } with the value the player reported.
     */
    private fun sendClickEventFavouriteChange(
        context: ReactContext,
        composeView: ComposeView,
        favorite: Boolean
    ) {
        val eventMap = createMap()
        eventMap.putBoolean("isFavorite", favorite)

        context.getJSModule(RCTEventEmitter::class.java).receiveEvent(
            composeView.id,
            "onFavoriteToggle",
            eventMap
        )
    }

    /**
     * Sends { action } as the string produced by actionName. onShowRecommendation sends the same
     * shape under a different event name.
     */
    private fun sendClickEventRequireEntitlement(
        context: ReactContext,
        composeView: ComposeView,
        action: RecommendationAction?
    ) {
        val eventMap = createMap()
        eventMap.putString(
            "action", actionName(action)
        )

        context.getJSModule(RCTEventEmitter::class.java).receiveEvent(
            composeView.id,
            "onRequireEntitlement",
            eventMap
        )
    }

    private fun sendClickEventShowRecommendation(
        context: ReactContext,
        composeView: ComposeView,
        action: RecommendationAction?
    ) {
        val eventMap = createMap()
        eventMap.putString(
            "action", actionName(action)
        )

        context.getJSModule(RCTEventEmitter::class.java).receiveEvent(
            composeView.id,
            "onShowRecommendation",
            eventMap
        )
    }

    /**
     * Sends an empty map, since JS only needs to know that the button was pressed.
     */
    private fun sendClickEventBackButtonPressed(context: ReactContext, composeView: ComposeView) {
        val eventMap = createMap()

        context.getJSModule(RCTEventEmitter::class.java).receiveEvent(
            composeView.id,
            "onBackButtonPressed",
            eventMap
        )
    }

    private fun sendClickEventShareButtonPressed(context: ReactContext, composeView: ComposeView) {
        val eventMap = createMap()

        context.getJSModule(RCTEventEmitter::class.java).receiveEvent(
            composeView.id,
            "onShareButtonPressed",
            eventMap
        )
    }

    /**
     * Sends the converted error alongside the same video map used by onEpisodeChange. The video
     * map is rebuilt here rather than shared.
     */
    private fun sendClickEventError(
        context: ReactContext,
        composeView: ComposeView,
        error: Error,
        video: MicrodramaVideo
    ) {
        val microdramaVideoMap = createMap()
        microdramaVideoMap.putString("mediaUrl", video.mediaUrl)
        microdramaVideoMap.putInt("episodeNumber", video.episodeNumber)
        microdramaVideoMap.putBoolean("isEntitledToPlay", video.isEntitledToPlay)

        val mediaType = video.mediaType ?: MediaType2.HLS
        val mediaTypeString = mediaTypeName(mediaType)
        microdramaVideoMap.putString("mediaType", mediaTypeString)

        val eventMap = createMap()
        // errorToMap turns the error into a nested map so JS receives a structured object rather
        // than a string.
        eventMap.putMap("error", errorToMap(error))
        eventMap.putMap("microdramaVideo", microdramaVideoMap)

        context.getJSModule(RCTEventEmitter::class.java).receiveEvent(
            composeView.id,
            "onError",
            eventMap
        )
    }

    /**
     * Sends { playbackState, playbackStats, microdramaVideo }, giving JS the state name, position
     * and duration figures, and the episode in one event.
     */
    private fun sendClickEventPlaybackStateChange(
        context: ReactContext,
        composeView: ComposeView,
        playbackState: PlaybackState,
        playbackStats: PlaybackStats,
        video: MicrodramaVideo
    ) {
        val playbackStatsMap = createMap()
        // Each stat is narrowed with toInt() because putInt takes an Int, so every value reaches
        // JS as a whole number of seconds.
        playbackStatsMap.putInt("contentDurationSec", playbackStats.contentDurationSec.toInt())
        playbackStatsMap.putInt("watchedDurationSec", playbackStats.watchedDurationSec.toInt())
        playbackStatsMap.putInt(
            "playbackStartedTimeSec",
            playbackStats.playbackStartedTimeSec.toInt()
        )
        playbackStatsMap.putInt("currentPositionSec", playbackStats.currentPositionSec.toInt())

        val microdramaVideoMap = createMap()
        microdramaVideoMap.putString("mediaUrl", video.mediaUrl)
        microdramaVideoMap.putInt("episodeNumber", video.episodeNumber)
        microdramaVideoMap.putBoolean("isEntitledToPlay", video.isEntitledToPlay)

        val mediaType = video.mediaType ?: MediaType2.HLS
        val mediaTypeString = mediaTypeName(mediaType)
        microdramaVideoMap.putString("mediaType", mediaTypeString)

        val eventMap = createMap()
        // The state is sent as the string produced by playbackStateName, not as an enum ordinal.
        eventMap.putString("playbackState", playbackStateName(playbackState))
        eventMap.putMap("playbackStats", playbackStatsMap)
        eventMap.putMap("microdramaVideo", microdramaVideoMap)

        context.getJSModule(RCTEventEmitter::class.java).receiveEvent(
            composeView.id,
            "onPlaybackStateChange",
            eventMap
        )
    }

    /**
     * Registers every event as bubbling, with the JS prop name equal to the native event name.
     * Adding a new event needs both an entry here and a sender that uses the same string.
     */
    override fun getExportedCustomBubblingEventTypeConstants(): Map<String, Any> {
        return mapOf(
            "onEpisodeChange" to mapOf(
                "phasedRegistrationNames" to
                    mapOf("bubbled" to "onEpisodeChange")
            ),
            "onFavoriteToggle" to mapOf(
                "phasedRegistrationNames" to
                    mapOf("bubbled" to "onFavoriteToggle")
            ),
            "onRequireEntitlement" to mapOf(
                "phasedRegistrationNames" to
                    mapOf("bubbled" to "onRequireEntitlement")
            ),
            "onShowRecommendation" to mapOf(
                "phasedRegistrationNames" to
                    mapOf("bubbled" to "onShowRecommendation")
            ),
            "onBackButtonPressed" to mapOf(
                "phasedRegistrationNames" to
                    mapOf("bubbled" to "onBackButtonPressed")
            ),
            "onShareButtonPressed" to mapOf(
                "phasedRegistrationNames" to
                    mapOf("bubbled" to "onShareButtonPressed")
            ),
            "onError" to mapOf(
                "phasedRegistrationNames" to
                    mapOf("bubbled" to "onError")
            ),
            "onPlaybackStateChange" to mapOf(
                "phasedRegistrationNames" to
                    mapOf("bubbled" to "onPlaybackStateChange")
            )
        )
    }

    companion object {
        /**
         * React Native matches this manager to the JS component by this name, so renaming it
         * breaks the JS side.
         */
        private const val COMPONENT_NAME = "MicrodramaView"
    }
}
