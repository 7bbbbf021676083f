/*
 * Bridges video playback to React Native: JS creates players from a config map, then drives each
 * one by an integer ID that resolves or rejects a Promise. createPlayer chooses a creation path
 * and, on the default path, configureAdditionalCapabilities wraps the base player in optional ad,
 * promo and tracking layers before storing it in playerList, playerConfigList and QPDataBus.
 * Listener, heartbeat and bookmark maps share the same ID, and dispose clears all of them. The
 * companion keeps the latest module instance so static helpers such as playerFor and
 * registerPlayer can reach the per-instance player map.
 */
package com.ixletor.playback

import adrequest.AdsRequest
import ads.AdComposedPlayer
import ads.AdUiVisibility
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.collection.ArrayMap
import androidx.media3.ui.SubtitleView
import authorization.DRMDelegateFactory
import bookmark.BookmarkManager
import zenmetor.ZenmetorPlayerBuilder
import captions.CaptionStyle
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.uimanager.UIManagerHelper
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import com.ixletor.ConvivaReporterFactory
import com.ixletor.QPNxgContentAuthorizerModule
import com.ixletor.vstb7.QPDataBus
import com.ixletor.vstb7.platform.model.ConsumptionType
import com.ixletor.vstb7.platform.model.LicenseRefreshAsset
import com.ixletor.vstb7.platform.model.PlaybackMode
import com.ixletor.vstb7.player.ad.IMAAdRenderingConfiguration
import com.ixletor.vstb7.player.ima.model.csai.CSAIAdsRequest
import com.ixletor.vstb7.player.ima.model.ssai.live.LiveSSAIAdsRequest
import com.ixletor.vstb7.player.ima.model.ssai.vod.VodSSAIAdsRequest
import controls.NativeControlsActivity
import logging.LoggerFactory
import pritenix.MediaTailorPritenix
import drm.DRMDelegate
import heartbeat.HeartbeatManager
import ima.ImaDaiPlayerBuilder
import ima.ImaPlayer
import ima.ImaPlayerFactory
import interactive.InteractiveAdPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import logging.ExoLogger
import com.ixletor.vstb7.player.ad.AdBreakInfo
import com.ixletor.vstb7.platform.model.DrmType
import com.ixletor.vstb7.platform.model.MediaType
import media.PlayerState
import media.PlayerTrack
import media.VideoAspect
import mediatailor.AvailSuppression
import mediatailor.AvailSuppressionMode
import mediatailor.MediaTailorSessionConfiguration
import mediatailor.OverlayAvails
import mediatailor.ReportingMode
import parsing.ConfigParsers
import player.AdPlayer
import player.AudioLanguage
import player.ComposablePlayer
import player.PlayerFactory
import player.PlayerViewUtils
import media.PlaylistItem
import promo.PromoPlayerBuilder
import tracks.TrackSelectingPlayer

/**
 * Exposes access to starting and controlling of the video playback to the JS side.
 */
class QpNxgPlayerModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {


    /**
     * Kept internal so listeners created here and in the companion's registerPlayer can be given
     * the same bridge context that emits events to JS.
     */
    internal val reactContext: ReactApplicationContext = reactContext
    private val playerList = ArrayMap<Int, AdPlayer>(4)
    /**
     * Highest ID handed out by createPlayer, starting at -1 so the first ID is 0. It stops an ID
     * from being reused after the highest player is disposed: with players 0, 1 and 2 created and
     * 2 disposed, the map's largest key gives 2, but coercing to at least 3 yields 3.
     */
    private var lastCreatedPlayerKey = -1
    /**
     * State listeners from attachListener, kept so detachListener and dispose can remove the same
     * instances from the player.
     */
    private val playerListenerList = ArrayMap<Int, PlayerListener>(4)
    /**
     * Auxiliary listeners from attachListener, removed from the player on detachListener or
     * dispose.
     */
    private val playerAuxListenerList = ArrayMap<Int, AuxPlayerListener>(4)
    /**
     * Ad listeners by player ID, filled during player creation and by registerPlayer; a later
     * write for the same ID replaces the earlier entry.
     */
    internal val adPlayerListenerList = ArrayMap<Int, AdPlayerListener>(4)
    /**
     * Holds the IdlePlayerStateListener created by the most recent stop call that had to wait for
     * the IDLE state.
     */
    internal var playerIdleStateNotifier: AdPlayer.PlayerStateListener? = null

    /**
     * Heartbeat managers by player ID, filled by withTracking, which receives this map;
     * updateHeartbeatToken and setMultiStreamMode reject when no entry exists.
     */
    private val heartBeatManagerList = ArrayMap<Int, HeartbeatManager>(4)

    /**
     * Bookmark managers by player ID, filled by withTracking; setNextEpisodeDetails rejects when
     * no entry exists.
     */
    private val bookmarkManagerList = ArrayMap<Int, BookmarkManager>(4)

    /**
     * Per-player entries that dispose removes together with the other per-player maps.
     */
    internal val queueBookmarkCallbacks = ArrayMap<Int, Any>(4)

    /**
     * Read by getThumbnailPreview after a capture request. It is encoded as it stands, so it may
     * be null or may still hold a frame from an earlier request.
     */
    internal var lastPreview: Bitmap? = null

    /**
     * Publishing the instance lets companion functions reach this module's maps; a newly created
     * module replaces the previous reference.
     */
    init {
        LogInstrumentation.i(TAG, "Player Module created")
        instance = this
    }

    /**
     * Looks the ID up and runs body, then resolves with null. An unknown ID makes requireNotNull
     * throw IllegalArgumentException, which is caught as a RuntimeException and rejects the
     * promise, as does any RuntimeException thrown in body.
     */
    private inline fun withPlayerFor(playerID: Int, promise: Promise, body: (player: AdPlayer) -> Unit) {
        try {
            body(requireNotNull(playerList[playerID]))
            promise.resolve(null)
        } catch (err: RuntimeException) {
            promise.reject(err)
        }
    }

    /**
     * Same lookup and rejection rules as withPlayerFor, but resolves with the map that body
     * returns, which may be null.
     */
    private inline fun mapResultWithPlayerFor(playerID: Int, promise: Promise, body: (player: AdPlayer) -> WritableMap?) {
        try {
            promise.resolve(body(requireNotNull(playerList[playerID])))
        } catch (err: RuntimeException) {
            promise.reject(err)
        }
    }

    /**
     * Same lookup and rejection rules, resolving with the array that body builds;
     * getAvailableTrackVariants uses it.
     */
    private inline fun arrayResultWithPlayerFor(playerID: Int, promise: Promise, body: (player: AdPlayer) -> WritableArray?) {
        try {
            promise.resolve(body(requireNotNull(playerList[playerID])))
        } catch (err: RuntimeException) {
            promise.reject(err)
        }
    }

    /**
     * Same lookup and rejection rules, resolving with a String; the time getters use it to send
     * numbers to JS as decimal text.
     */
    private inline fun stringResultWithPlayerFor(playerID: Int, promise: Promise, body: (player: AdPlayer) -> String) {
        try {
            promise.resolve(body(requireNotNull(playerList[playerID])))
        } catch (err: RuntimeException) {
            promise.reject(err)
        }
    }

    /**
     * Maps JS resize names to VideoAspect with an exact match: "resizeAspect" gives FIT,
     * "resizeAspectFill" gives ZOOM, and any other string, including an empty one, falls back to
     * FILL.
     */
    private fun transformVideoAspect(sizeAspect: String): VideoAspect {
        return when (sizeAspect) {
            "resizeAspect" -> VideoAspect.FIT
            "resizeAspectFill" -> VideoAspect.ZOOM
            else -> VideoAspect.FILL
        }
    }

    /**
     * Registration name under which JS finds this module.
     */
    override fun getName(): String {
        return "QpNxgPlayer"
    }

    // -------------------------------------------------------------------------------

    @ReactMethod
    fun getThumbnailPreview(playerID: Int, currentPosition: Double, promise: Promise) {
        // Runs on the main dispatcher, waits for thumbnailFetcher, then encodes lastPreview. The
        // position is truncated from Double to Long, so 12.9 becomes 12. The promise resolves even
        // when the ID is unknown, with whatever lastPreview holds.
        CoroutineScope(Dispatchers.Main).launch {
            thumbnailFetcher(playerID, currentPosition.toLong())
            promise.resolve(ZenmetorSessionFactory.encodeImage(lastPreview))
        }
    }

    /**
     * Asks the player to capture a frame at the position and passes this module along; a missing
     * player is only logged, and the caller still resolves.
     */
    private suspend fun thumbnailFetcher(id: Int, position: Long) {
        val player = playerList[id]
        if (player != null) {
            withContext(Dispatchers.Main) {
                player.capturePreviewFrame(position, this@QpNxgPlayerModule)
            }
        } else {
            LogInstrumentation.w(TAG, "player is null")
        }
    }

    /**
     *  Delete Player Object by playerID
     */
    @ReactMethod
    fun dispose(playerID: Int, promise: Promise) {
        // Clears every per-player structure even when the player is already gone, so repeated
        // calls for the same ID resolve without error.
        try {
            val player = playerList[playerID]
            if (player == null) {
                LogInstrumentation.w(TAG, "Player already disposed !")
            }
            // Removes the data bus entries written by configureAdditionalCapabilities and
            // registerPlayer, so other components can no longer look up this player or its config.
            if (QPDataBus.get("Player-$playerID") != null) {
                QPDataBus.remove("Player-$playerID")
            }
            if (QPDataBus.get("PlayerConfig-$playerID") != null) {
                QPDataBus.remove("PlayerConfig-$playerID")
            }
            playerList.remove(playerID)
            // playerConfigList lives in the companion, so it is shared with any other module
            // instance.
            playerConfigList.remove(playerID)
            // remove returns the stored listener, which is then detached from the player only if
            // both the listener and the player exist.
            playerListenerList.remove(playerID)?.let { player?.removeStateListener(it) }
            playerAuxListenerList.remove(playerID)?.let { player?.removeAuxListener(it) }
            adPlayerListenerList.remove(playerID)
            // stop is posted to the UI thread and runs after the maps are cleared, so playerFor
            // already returns null for this ID when the player stops.
            player?.let { UiThreadUtil.runOnUiThread { it.stop() } }
            bookmarkManagerList.remove(playerID)
            heartBeatManagerList.remove(playerID)
            queueBookmarkCallbacks.remove(playerID)
            promise.resolve(null)
        } catch (err: RuntimeException) {
            promise.reject(err)
        }
    }

    /**
     *  Configure the eventListener for events from the player.
     */
    @ReactMethod
    fun attachListener(playerID: Int, promise: Promise) {
        // Creates fresh state and auxiliary listeners for the ID, stores them so they can be
        // removed later, and attaches both to the player.
        withPlayerFor(playerID, promise) { player ->
            val playerListener = PlayerListener(reactContext, playerID)
            playerListenerList[playerID] = playerListener
            player.addStateListener(playerListener)

            val playerAuxListener = AuxPlayerListener(reactContext, playerID)
            playerAuxListenerList[playerID] = playerAuxListener
            player.addAuxListener(playerAuxListener)
        }
    }

    /**
     *  Remove eventListener for events from the player.
     */
    @ReactMethod
    fun detachListener(playerID: Int, promise: Promise) {
        // Removes the state and auxiliary listeners stored under this ID from the player. The ad
        // listener entry is dropped from the map in every case, but it is removed from the player
        // only when the wrapped player is an AdComposedPlayer.
        withPlayerFor(playerID, promise) { player ->
            val playerListener = playerListenerList[playerID]
            playerListenerList.remove(playerID)
            if (playerListener != null) {
                player.removeStateListener(playerListener)
            }

            val playerAuxListener = playerAuxListenerList[playerID]
            playerAuxListenerList.remove(playerID)
            if (playerAuxListener != null) {
                player.removeAuxListener(playerAuxListener)
            }
            val adPlayerListener = adPlayerListenerList[playerID]
            adPlayerListenerList.remove(playerID)

            (player as? ComposablePlayer)?.let {  composablePlayer ->
                val wrappedPlayer = composablePlayer.wrappedPlayer()
                (wrappedPlayer as? AdComposedPlayer)?.let {
                    if (adPlayerListener != null) {
                        it.removeAdListener(adPlayerListener)
                    }
                }
            }
        }
    }

    /**
     * Detaches the player's view from its parent view.
     */
    @ReactMethod
    fun detachView(playerID: Int, promise: Promise) {

        // Runs on the UI thread because it changes the view hierarchy; the promise settles from
        // that thread, and it also resolves when the view or its parent is absent.
        UiThreadUtil.runOnUiThread {
            withPlayerFor(playerID, promise) { item ->
                item.videoView()?.let { view ->
                    view.parent?.let { viewParent ->
                        item.let {
                            PlayerViewUtils.detachFromParent(it, viewParent as ViewGroup)
                        }
                    }
                }
            }
        }
    }

    /**
     * Converts the JS metadata map through ZenmetorSessionFactory before handing it to the player.
     */
    @ReactMethod
    fun updateMediaMetadata(playerID: Int, mediaMetadataJs: ReadableMap, promise: Promise) {
        withPlayerFor(playerID, promise) { player ->
            player.updateMediaMetadata(
                ZenmetorSessionFactory.toMediaMetadata(mediaMetadataJs)
            )
        }
    }

    /**
     * Stops the player after detaching its view and resolves once the player is idle.
     */
    @ReactMethod
    fun stop(playerID: Int, promise: Promise) {
        // Runs on the UI thread: it detaches the view, then resolves at once if the player is
        // already IDLE. Otherwise the promise is handed to an IdlePlayerStateListener, so it
        // settles when that listener observes the idle state.
        UiThreadUtil.runOnUiThread {
            try {
                val player = requireNotNull(playerList[playerID])
                player.videoView()?.let { view ->
                    view.parent?.let { parent ->
                        player.let { PlayerViewUtils.detachFromParent(it, parent as ViewGroup) }
                    }
                }

                if (player.state() == PlayerState.IDLE) {
                    promise.resolve(null)
                } else {
                    // The listener is registered before stop() is called so that a transition to
                    // IDLE during stop is not missed.
                    playerIdleStateNotifier = IdlePlayerStateListener(player, this@QpNxgPlayerModule, promise)
                    player.addStateListener(playerIdleStateNotifier!!)

                    player.stop()
                }
            } catch (err: RuntimeException) {
                promise.reject(err)
            }
        }
    }


    /**
     * Load the content of the player.
     */
    @ReactMethod
    fun load(playerID: Int, promise: Promise) {
        // Delegates to the player's load; the promise resolves when that call returns, not when
        // loading completes.
        withPlayerFor(playerID, promise) { item ->
            item.load()
        }
    }

    /**
     * Change the state of playback to playing
     */
    @ReactMethod
    fun play(playerID: Int, promise: Promise) {
        withPlayerFor(playerID, promise) { item ->
            item.play()
        }
    }

    /**
     * Seek current playing item forward by the seek interval
     */
    @ReactMethod
    fun seekForward(playerID: Int, promise: Promise) {
        withPlayerFor(playerID, promise) { item ->
            item.seekForward()
        }
    }

    /**
     * Seek to live edge.
     */
    @ReactMethod
    fun seekToLiveEdge(playerID: Int, promise: Promise) {
        withPlayerFor(playerID, promise) { item ->
            item.seekToLiveEdge()
        }
    }

    /**
     * Play next item in queue.
     */
    @ReactMethod
    fun playNext(playerID: Int, promise: Promise) {
        withPlayerFor(playerID, promise) { item ->
            item.playNext()
        }
    }

    /**
     * Seek current playing item back by the seek interval
     */
    @ReactMethod
    fun seekBack(playerID: Int, promise: Promise) {
        withPlayerFor(playerID, promise) { item ->
            item.seekBack()
        }
    }

    /**
     * Change the state of playback to pause
     */
    @ReactMethod
    fun pause(playerID: Int, promise: Promise) {
        withPlayerFor(playerID, promise) { item ->
            item.pause()
        }
    }

    /**
     * Seek playback time to the given value in milliseconds
     */
    @ReactMethod
    fun seekToPosition(playerID: Int, seekPosition: Int, promise: Promise) {
        // Integer division truncates before widening to Long, so 2500 becomes 2 and 999 becomes 0.
        // seek() passes its value unchanged instead.
        withPlayerFor(playerID, promise) { item ->
            item.seekTo((seekPosition / 1000).toLong())
        }
    }

    // Removes item from a queue with index
    @ReactMethod
    fun removeFromQueueWithIndex(playerID: Int, index: Int, promise: Promise) {
        // Delegates removal by queue index; an out-of-range index surfaces as a rejection only if
        // removeItemAt throws a RuntimeException.
        withPlayerFor(playerID, promise) { item ->
            item.removeItemAt(index)
        }
    }

    // Plays the previous item from a queue
    @ReactMethod
    fun playPrevious(playerID: Int, promise: Promise) {
        withPlayerFor(playerID, promise) { item ->
            item.playPrevious()
        }
    }

    /**
     * Resolves with the playback rate inside the helper body.
     */
    @ReactMethod
    @Throws(InterruptedException::class)
    fun getPlaybackRate(playerID: Int, promise: Promise) {
        withPlayerFor(playerID, promise) { item ->
            promise.resolve(item.playbackRate())
        }
    }

    /**
     * Resolves with the Boolean from the player; an unknown ID rejects through requireNotNull.
     */
    @ReactMethod
    @Throws(InterruptedException::class)
    fun hasPreviousItem(playerID: Int, promise: Promise) {
        try {
            val item = requireNotNull(playerList[playerID])
            promise.resolve(item.hasPreviousItem())
        } catch (err: RuntimeException) {
            promise.reject(err)
        }
    }

    /**
     * Same pattern as hasPreviousItem, resolving with whether a next queue item exists.
     */
    @ReactMethod
    @Throws(InterruptedException::class)
    fun hasNextItem(playerID: Int, promise: Promise) {
        try {
            val item = requireNotNull(playerList[playerID])
            promise.resolve(item.hasNextItem())
        } catch (err: RuntimeException) {
            promise.reject(err)
        }
    }

    /**
     * Starts NativeControlsActivity with the ID as the "playerID" extra after checking the player
     * exists. With no current activity nothing is started, yet the promise still resolves.
     */
    @ReactMethod
    fun playWithNativeControls(playerID: Int, promise: Promise) {
        withPlayerFor(playerID, promise) {
            val intent = Intent(reactApplicationContext, NativeControlsActivity::class.java)
            intent.putExtra("playerID", playerID)

            val currentActivity = reactApplicationContext.currentActivity
            currentActivity?.startActivity(intent)
        }
    }

    /**
     * Same action as play; only the entry point name differs.
     */
    @ReactMethod
    fun playInline(playerID: Int, promise: Promise) {
        withPlayerFor(playerID, promise) { item ->
            item.play()
        }
    }

    /**
     * Entries in the array that are not maps are skipped by mediaPlaylistItemArrayFrom before the
     * items are queued.
     */
    @ReactMethod
    fun addMultipleItemsToQueue(playerID: Int, items: ReadableArray, promise: Promise) {
        withPlayerFor(playerID, promise) { item ->
            item.addItems(mediaPlaylistItemArrayFrom(items))
        }
    }

    /**
     * Converts one JS map into a PlaylistItem and appends it to the player's queue.
     */
    @ReactMethod
    fun addItemToQueue(playerID: Int, item: ReadableMap, promise: Promise) {
        withPlayerFor(playerID, promise) { player ->
            player.addItem(ZenmetorSessionFactory.toPlaylistItem(item))
        }
    }

    /**
     * Forwards the click only when the composable player wraps an InteractiveAdPlayer; any other
     * player resolves without action.
     */
    @ReactMethod
    fun sendAdClick(playerID: Int, promise: Promise) {
        withPlayerFor(playerID, promise) { player ->
            val composedPlayer = player as? ComposablePlayer
            if (composedPlayer?.wrappedPlayer() is InteractiveAdPlayer) {
                val adPlayer = (player as ComposablePlayer).wrappedPlayer()
                if (adPlayer is InteractiveAdPlayer) {
                    adPlayer.sendAdClick()
                }
            }
            promise.resolve(null)
        }
    }

    /**
     * The unchecked cast throws ClassCastException for a non-composable player, which rejects.
     * Non-IMA players and IMA players without a stream ID resolve with null after a warning.
     */
    @ReactMethod
    fun getStreamId(playerID: Int, promise: Promise) {
        withPlayerFor(playerID, promise) { player ->
            val wrappedPlayer = (player as ComposablePlayer).wrappedPlayer()

            if (wrappedPlayer is ImaPlayer) {
                val streamId = wrappedPlayer.streamId
                if (streamId != null) {
                    promise.resolve(streamId)
                } else {
                    LogInstrumentation.w(TAG, "streamId is null or not available for playerID: $playerID.")
                    promise.resolve(null)
                }
            } else {
                LogInstrumentation.w(TAG, "Player is not IMA DAI Composed for playerID: $playerID.")
                promise.resolve(null)
            }
        }
    }

    /**
     * Only an AdComposedPlayer inner player discards the break; other composable players resolve
     * unchanged, and non-composable ones reject through the cast.
     */
    @ReactMethod
    fun discardAdBreak(playerID: Int, promise: Promise) {
        withPlayerFor(playerID, promise) { player ->
            val wrappedPlayer = (player as ComposablePlayer).wrappedPlayer()
            if (wrappedPlayer is AdComposedPlayer) {
                wrappedPlayer.discardAdBreak()
            }
        }
    }


    /**
     * Translates the JS resize name with transformVideoAspect before applying it.
     */
    @ReactMethod
    fun setVideoAspect(playerID: Int, sizeAspect: String, promise: Promise) {
        withPlayerFor(playerID, promise) { item ->
            val videoAspect = transformVideoAspect(sizeAspect)
            item.setVideoAspect(videoAspect)
        }
    }


    /**
     * Getting Cue points of adbreaks on playing stream.
     * Points are represented with time interval in milliseconds from stream start.
     * Cue points of stream are provided to the javascript layer as an array.
     */
    @ReactMethod
    fun getCuePoints(playerID: Int, promise: Promise) {
        // The array is created before the lookup, so a composable player whose inner player is not
        // an AdComposedPlayer resolves with an empty array; each cue point becomes one map entry.
        val writableArray = WritableNativeArray()
        withPlayerFor(playerID, promise) { player ->
            if ((player as ComposablePlayer).wrappedPlayer() is AdComposedPlayer) {
                (player.wrappedPlayer() as AdComposedPlayer).cuePoints.forEach {
                    writableArray.pushMap(
                        ZenmetorSessionFactory.cuePointToMap(
                            it,
                        ),
                    )
                }
            }
            promise.resolve(writableArray)
        }
    }

    /**
     *  Method to add preferred media type to the stream
     */
    @ReactMethod
    fun setPreferredMimeType(playerID: Int, trackVariantTypeJS: String, mimeTypeArrayJS: ReadableArray, promise: Promise) {
        // valueOf runs on the calling thread, so an unknown type name rejects the promise. The
        // mime types are applied later on the UI thread, after the promise has already resolved;
        // an empty filtered list leaves the preference unchanged.
        withPlayerFor(playerID, promise) { item ->
            val trackVariantType = PlayerTrack.Type.valueOf(trackVariantTypeJS)
            UiThreadUtil.runOnUiThread {
                val mimeTypeArray = readableArrayToStringArray(mimeTypeArrayJS)
                if (mimeTypeArray.isNotEmpty()) item.setPreferredMimeTypes(trackVariantType, mimeTypeArray)
            }
        }
    }

    /**
     * Method to get the available mimeType for the stream.
     */
    @ReactMethod
    fun getAvailableMimeTypes(playerID: Int, trackVariantTypeJS: String, promise: Promise) {
        // Both the lookup and the query run on the UI thread, and each available mime type is
        // pushed as a string.
        UiThreadUtil.runOnUiThread {
            withPlayerFor(playerID, promise) { item ->
                val tracks = item.availableMimeTypes(PlayerTrack.Type.valueOf(trackVariantTypeJS))
                val writableArray = Arguments.createArray()

                tracks.forEach {
                    writableArray.pushString(it)
                }

                promise.resolve(writableArray)
            }
        }
    }

    /**
     * Exact, case-sensitive match: only "CLOSED CAPTION" becomes "TEXT"; every other value passes
     * through for PlayerTrack.Type.valueOf.
     */
    private fun ifCCConvertToTextTrack(trackVariantTypeJS: String): String {
        return if (trackVariantTypeJS == "CLOSED CAPTION") "TEXT"
        else trackVariantTypeJS
    }

    /**
     * Method to get the available track variants for the stream.
     */
    @ReactMethod
    fun getAvailableTrackVariants(playerID: Int, trackVariantTypeJS: String, promise: Promise) {
        // Players whose inner player is a TrackSelectingPlayer return every variant. Other players
        // get audio and text variants reduced to those matching their preferred languages, ordered
        // by those preferences.
        UiThreadUtil.runOnUiThread {
            arrayResultWithPlayerFor(playerID, promise) { item ->
                val isDrmed = (item as ComposablePlayer).wrappedPlayer() is TrackSelectingPlayer
                val trackVariantType = PlayerTrack.Type.valueOf(ifCCConvertToTextTrack(trackVariantTypeJS))
                val variants = item.availableTrackVariants(trackVariantType)
                variants.forEach {
                    LogInstrumentation.d(TAG,"Available track variant: $it")
                }
                val filteredVariants = when {
                    // Audio tracks must match the preference's language, role and label together;
                    // a track that differs only in label is left out.
                    !isDrmed && trackVariantType == PlayerTrack.Type.AUDIO -> filterTracksByLanguage(
                        variants,
                        item.preferredAudioLanguages()
                    ) { track, lang ->
                        track.language() == lang.language()
                                && track.role() == lang.role()
                                && track.label() == lang.label()
                    }.toTypedArray()

                    // Text preferences are plain language values, so only the track language is
                    // compared.
                    !isDrmed && trackVariantType == PlayerTrack.Type.TEXT -> filterTracksByLanguage(
                        variants,
                        item.preferredTextLanguages()
                    ) { track, lang ->
                        track.language() == lang
                    }.toTypedArray()
                    else -> variants
                }
                // Each remaining track is converted to a map for JS; the helper resolves with this
                // array.
                val channelVariantArray = Arguments.createArray()
                filteredVariants.forEach {
                    channelVariantArray.pushMap(ZenmetorSessionFactory.trackToMap(it))
                }
                channelVariantArray
            }
        }
    }
    /**
     * Preference order decides the output order: for each language, the first matching variant is
     * taken, and languages with no match are dropped. With preferences [en, fr] and variants
     * [fr-track, en-track], the result is [en-track, fr-track].
     */
    private fun <L> filterTracksByLanguage(
        variants: Array<PlayerTrack>,
        languages: List<L>,
        predicate: (PlayerTrack, L) -> Boolean
    ): List<PlayerTrack> =
        languages.mapNotNull { lang ->  variants.find { track -> predicate(track, lang) } }

    /**
     * Method to get the selected track of the stream.
     */
    @ReactMethod
    fun getSelectedTrack(playerID: Int, trackVariantTypeJS: String, promise: Promise) {
        // Only TEXT, AUDIO and VIDEO tracks are converted; a selected track of any other type
        // resolves as null.
        UiThreadUtil.runOnUiThread {
            withPlayerFor(playerID, promise) { item ->
                val variant = item.selectedTrack(PlayerTrack.Type.valueOf(ifCCConvertToTextTrack(trackVariantTypeJS))).let {
                    when (it.type()) {
                        PlayerTrack.Type.TEXT, PlayerTrack.Type.AUDIO, PlayerTrack.Type.VIDEO -> ZenmetorSessionFactory.trackToMap(it)
                        else -> null
                    }
                }
                promise.resolve(variant)
            }
        }
    }

    /**
     * Method select variant for the stream.
     */
    @ReactMethod
    fun setPreferredTrackVariant(playerID: Int, trackVariantTypeJS: String, trackVariantInfoJS: ReadableMap?, promise: Promise) {
        // Type parsing happens on the calling thread, so a bad type rejects. The change itself
        // runs later on the UI thread, after the promise has resolved.
        withPlayerFor(playerID, promise) { item ->
            val composablePlayer = item as ComposablePlayer
            val isDrmed = composablePlayer.wrappedPlayer() is TrackSelectingPlayer
            val trackVariantType = PlayerTrack.Type.valueOf(ifCCConvertToTextTrack(trackVariantTypeJS))
            UiThreadUtil.runOnUiThread {
                // For a TrackSelectingPlayer the exact track is preferred. For others, text and
                // audio become language preferences and video is still set as a track. A null
                // variant resets the preference to NONE_PLAYER_TRACK.
                if (trackVariantInfoJS != null) {
                    if (isDrmed) item.setPreferredTrack(trackVariantType, ZenmetorSessionFactory.toPlayerTrack(trackVariantInfoJS))
                    else {
                        val trackVariant = ZenmetorSessionFactory.toPlayerTrack(trackVariantInfoJS)
                        when (trackVariantType) {
                            PlayerTrack.Type.TEXT -> item.setPreferredTextLanguage(trackVariant.language())
                            PlayerTrack.Type.AUDIO -> item.setPreferredAudioLanguage(
                                AudioLanguage(
                                    trackVariant.language(),
                                    trackVariant.role(),
                                    trackVariant.label()
                                )
                            )
                            PlayerTrack.Type.VIDEO -> item.setPreferredTrack(trackVariantType, trackVariant)
                            else -> { /* Do nothing */ }
                        }
                    }
                } else {
                    // Reset the preferred track when no variant is given
                    composablePlayer.setPreferredTrack(trackVariantType, PlayerTrack.NONE_PLAYER_TRACK)
                }
            }
        }

    }

    /**
     * Applies the volume on the UI thread without range checking here.
     */
    @ReactMethod
    fun setPlaybackVolume(playerID: Int, volume: Float, promise: Promise) {
        UiThreadUtil.runOnUiThread {
            withPlayerFor(playerID, promise) { item ->
                item.setVolume(volume)
            }
        }
    }

    /**
     * Sets the bitrate range used for quality selection.
     */
    @ReactMethod
    fun setQualitySelection(playerID: Int, maxBitrate: Int, minBitrate: Int, promise: Promise) {
        // Passes maximum first and minimum second, exactly as received from JS.
        UiThreadUtil.runOnUiThread {
            withPlayerFor(playerID, promise) { item ->
                item.setBitrateRange(maxBitrate, minBitrate)
            }
        }
    }

    /**
     * Sets the subtitle position, inverted from the value given by JS.
     */
    @ReactMethod
    fun setSubtitlePosition(playerID: Int, subtitlePosition: Int, promise: Promise) {
        // Converts the JS position to the opposite end of a 0–100 scale: 20 becomes 80, and 100
        // becomes 0.
        withPlayerFor(playerID, promise) { item ->
            val invertedPosition = 100 - subtitlePosition
            item.setSubtitlePosition(invertedPosition)
        }
    }

    /**
     * Embedded styles are turned off first so the supplied style is not overridden by styling
     * carried in the stream.
     */
    @ReactMethod
    fun setSubtitleTextStyle(playerID: Int, subtitleStyleInfoJS: ReadableMap, promise: Promise) {
        withPlayerFor(playerID, promise) { item ->
            val subtitleView = item.subtitleLayout() as? SubtitleView
            subtitleView?.setApplyEmbeddedStyles(false)

            // Font size is applied in scaled pixels. Colors are applied only when both foreground
            // and background are present, and Color.parseColor throws IllegalArgumentException on
            // an unparsable string, which rejects the promise.
            val subtitleStyle = ConfigParsers.toSubtitleStyleInfo(subtitleStyleInfoJS)
            subtitleStyle.fontSize()?.let {
               item.subtitleSettings().setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat())
            }
            subtitleStyle.foregroundColor()?.let { foregroundColor ->
                subtitleStyle.backgroundColor()?.let { backgroundColor ->
                    item.subtitleSettings().setCaptionStyle(
                        CaptionStyle(
                            Color.parseColor(foregroundColor),
                            Color.parseColor(backgroundColor),
                        )
                    )
                }
            }
        }
    }

    // ----------------------------------------------------------------------------------------------------------

    /** Method called to provide current epoch time in milliseconds. */
    @ReactMethod
    fun getCurrentEpochTimeMs(playerID: Int, promise: Promise) {
        // Epoch milliseconds are returned as a decimal string, for example 1700000000000 becomes
        // "1700000000000".
        stringResultWithPlayerFor(playerID, promise) { item ->
            item.currentEpochTimeMs().toString()
        }
    }

    /** Method called to provide current time offset relative in window in milliseconds. */
    @ReactMethod
    fun getCurrentTimeInWindowMs(playerID: Int, promise: Promise) {
        // Returned as a decimal string like the other time getters.
        stringResultWithPlayerFor(playerID, promise) { item ->
            item.currentTimeInWindowMs().toString()
        }
    }

    /** Method called to provide current window duration in milliseconds. */
    @ReactMethod
    fun getCurrentWindowDurationMs(playerID: Int, promise: Promise) {
        // Returned as a decimal string like the other time getters.
        stringResultWithPlayerFor(playerID, promise) { item ->
            item.currentWindowDurationMs().toString()
        }
    }

    /** Method called to provide current time offset from live edge of content in milliseconds. */
    @ReactMethod
    fun getCurrentOffsetFromLiveEdgeMs(playerID: Int, promise: Promise) {
        // Returned as a decimal string like the other time getters.
        stringResultWithPlayerFor(playerID, promise) { item ->
            item.currentOffsetFromLiveEdgeMs().toString()
        }
    }

    /**
     * Resolves with the text "true" or "false" rather than a Boolean.
     */
    @ReactMethod
    fun isAdPlaying(playerID: Int, promise: Promise) {
        stringResultWithPlayerFor(playerID, promise) { item ->
            item.isAdPlaying().toString()
        }
    }

    /**
     *  Replaces the ad tag parameters of an IMA player.
     */
    @ReactMethod
    fun replaceAdTag(playerID: Int, parameter: ReadableMap, promise: Promise) {
        // Only an ImaPlayer inner player accepts new parameters; a null conversion result or a
        // non-IMA player resolves without change.
        withPlayerFor(playerID, promise) { player ->
            val wrappedPlayer = (player as ComposablePlayer).wrappedPlayer()
            if (wrappedPlayer is ImaPlayer) {
                ZenmetorSessionFactory.toMap(parameter)?.let { map ->
                    wrappedPlayer.replaceAdTagParameters(map)
                }
            }
        }
    }

    /**
     * Skips only when the inner player is an AdComposedPlayer; the cast rejects non-composable
     * players.
     */
    @ReactMethod
    fun skipAd(playerID: Int, promise: Promise) {
        withPlayerFor(playerID, promise) { player ->
            val wrappedPlayer = (player as ComposablePlayer).wrappedPlayer()
            if (wrappedPlayer is AdComposedPlayer) {
                wrappedPlayer.skipAd()
            }
        }
    }

    /**
     * The position is truncated to Long before the lookup, and the URL is resolved from inside the
     * helper body.
     */
    @ReactMethod
    fun getThumbnailUrl(playerID: Int, currentPosition: Double, promise: Promise) {
        withPlayerFor(playerID, promise) { player ->
            promise.resolve(player.thumbnailUrl(currentPosition.toLong()))
        }
    }

    /**
     * Unknown IDs reject with the code PLAYER_NOT_FOUND rather than the exception the helpers use.
     * A present current item is resolved as a map.
     */
    @ReactMethod
    fun getCurrentlyPlayingItem(playerID: Int, promise: Promise) {
        val player = playerList[playerID] ?: run {
            promise.reject("PLAYER_NOT_FOUND", "Player not found for playerID: $playerID")
            return
        }

        player.currentItem()?.let {
            promise.resolve(ZenmetorSessionFactory.mediaItemToMap(it))
        }
        promise.resolve(null)
    }

    /**
     * Unknown IDs reject with PLAYER_NOT_FOUND. Each playlist item is converted to a map in queue
     * order.
     */
    @ReactMethod
    fun getAllItems(playerID: Int, promise: Promise) {
        val player = playerList[playerID] ?: run {
            promise.reject("PLAYER_NOT_FOUND", "Player not found for playerID: $playerID")
            return
        }

        val playlistItems = player.allItems()

        if (playlistItems != null) {
            val resultArray = Arguments.createArray()

            playlistItems.forEach { mediaPlaylistItem ->
                resultArray.pushMap(ZenmetorSessionFactory.mediaItemToMap(mediaPlaylistItem))
            }
            promise.resolve(resultArray)
        }
        promise.resolve(null)
    }

    /**
     * Passes the start and end indexes through unchanged; the player decides their bounds.
     */
    @ReactMethod
    fun removeMultipleItems(playerID: Int, startIndex: Int, endIndex: Int, promise: Promise) {
        withPlayerFor(playerID, promise) { player ->
            player.removeItems(startIndex, endIndex)
        }
    }

    /**
     * Missing mediaURL or mediaType makes requireNotNull throw inside createPlayer's try, so the
     * promise rejects. Otherwise AdPlayerLoadCoroutine runs on the main dispatcher and receives
     * the promise, so the result is settled there, not here.
     */
    private fun createBrightcovePlayer(
        playerConfig: ReadableMap,
        nextAvailableKey: Int,
        deliveryType: String?,
        playbackProperties: ReadableMap?,
        isRepeatPlayback : Boolean,
        promise: Promise
    ) {
        val mediaURL = requireNotNull(playerConfig.getString("mediaURL"))
        val mediaType = requireNotNull(playerConfig.getString("mediaType"))
        val vmapURL = playerConfig.getString("vmapURL")
        val drmLicenseURL = playerConfig.getString("drmLicenseURL")
        val drmType = playerConfig.getString("drmType")
        val preferredSubtitleLanguage = playerConfig.getString("preferredSubtitleLanguage")
        val preferredAudioLanguage = playerConfig.getMap("preferredAudioLanguage")
        val preferredMimeTypes = playerConfig.getArray("preferredMimeTypes")
        val dataCollectionConfig = playerConfig.getMap("dataCollectionConfig")
        // Load the extension on main thread
        CoroutineScope(Dispatchers.Main).launch {
            AdPlayerLoadCoroutine(this@QpNxgPlayerModule, Ref.ObjectRef(), nextAvailableKey, playerConfig, playbackProperties,
                mediaURL, mediaType, isRepeatPlayback, vmapURL, drmLicenseURL, drmType, dataCollectionConfig,
                preferredSubtitleLanguage, preferredAudioLanguage, preferredMimeTypes, deliveryType, promise)(this)
        }
    }

    /**
     * Builds a ZenmetorPlayerBuilder from the config, adds an ad listener, applies any initial
     * start time, and hands the player and the promise to CapabilitiesCoroutine on the main
     * dispatcher, which settles the promise.
     */
    private fun createZenmetorPlayer(
        playerConfig: ReadableMap,
        nextAvailableKey: Int,
        zenmetorSessionConfig: ReadableMap?,
        deliveryType: String?,
        playbackProperties: ReadableMap?,
        isRepeatPlayback : Boolean,
        promise: Promise
    ) {
        val mediaURL = requireNotNull(playerConfig.getString("mediaURL"))
        val mediaType = requireNotNull(playerConfig.getString("mediaType"))
        val drmLicenseURL = playerConfig.getString("drmLicenseURL")
        val drmType = playerConfig.getString("drmType")
        val preferredSubtitleLanguage = playerConfig.getString("preferredSubtitleLanguage")
        val preferredAudioLanguage = playerConfig.getMap("preferredAudioLanguage")
        val preferredMimeTypes = playerConfig.getArray( "preferredMimeTypes")
        val rawContentType = playerConfig.getString("contentType")
        val contentType = ZenmetorSessionFactory.toConsumptionType(rawContentType)
        val livePlaybackMode = playerConfig.getString("livePlaybackMode")
        val parsedMode = livePlaybackMode?.let { ConfigParsers.toPlaybackMode(it) }
        // Catch-up within a live stream is treated as on-demand: contentType LIVE with
        // livePlaybackMode parsed as CATCHUP yields VOD, while LIVE without a mode stays LIVE.
        val finalContentType = if (contentType == ConsumptionType.LIVE && parsedMode == PlaybackMode.CATCHUP) {
            ConsumptionType.VOD
        } else {
            contentType
        }


        val content = ZenmetorSessionFactory.contentSource(playerConfig, mediaURL)

        val packageAdConfig = AdPackageConfigReader.read(
            playerConfig,
            401,
            102,
            302,
            500,
            203
        )

        val zenmetorPlayerBuilder = ZenmetorPlayerBuilder()

        // getBoolean returns a primitive, so the key is checked with hasKey first; without the key
        // the builder keeps its default PiP setting.
        val isPIP = zenmetorSessionConfig?.takeIf { it.hasKey("pipSession") }?.getBoolean("pipSession")
        val customParams = zenmetorSessionConfig?.getMap("customParams")?.let { ZenmetorSessionFactory.toMap(it) }
        val adParams = zenmetorSessionConfig?.getMap("adParams")?.let { ZenmetorSessionFactory.toMap(it) }

        zenmetorPlayerBuilder.setMediaUrl(mediaURL)
        zenmetorPlayerBuilder.setMediaType(MediaType.valueOf(mediaType))
        zenmetorPlayerBuilder.setRepeatPlayback(isRepeatPlayback)
        zenmetorPlayerBuilder.setAdConfig(packageAdConfig)
        // A missing license URL becomes an empty string and a missing DRM type becomes
        // DrmType.NONE; an unknown type name makes valueOf throw, which rejects.
        zenmetorPlayerBuilder.setDrmLicenseUrl(drmLicenseURL ?: "")
        zenmetorPlayerBuilder.setContentSource(content)
        zenmetorPlayerBuilder.setDrmType(drmType?.let { DrmType.valueOf(it) }?: DrmType.NONE)

        if (preferredSubtitleLanguage != null) zenmetorPlayerBuilder.setPreferredSubtitleLanguage(preferredSubtitleLanguage)
        if (preferredAudioLanguage != null) zenmetorPlayerBuilder.setPreferredAudioLanguage(ZenmetorSessionFactory.toAudioLanguage(preferredAudioLanguage))
        if (preferredMimeTypes != null) ZenmetorSessionFactory.toStringArray(preferredMimeTypes)?.let {
            zenmetorPlayerBuilder.setPreferredMimeTypes(
                it
            )
        }
        if (isPIP != null) zenmetorPlayerBuilder.setPipSession(isPIP)
        if (customParams != null) zenmetorPlayerBuilder.setCustomParams(customParams)
        if (adParams != null) zenmetorPlayerBuilder.setAdParams(adParams)
        ZenmetorSessionFactory.applyCommonConfig(zenmetorPlayerBuilder, playerConfig)
        // A content type that cannot be converted is built as LIVE.
        val player = zenmetorPlayerBuilder.build(reactContext.applicationContext, finalContentType ?: ConsumptionType.LIVE)

        // The listener is stored under the new ID so detachListener can later remove it from the
        // player.
        adPlayerListenerList[nextAvailableKey] = AdPlayerListener(reactContext, nextAvailableKey).also {
            player.addAdListener(it)
        }

        // The JS value arrives as a Double and is truncated to whole milliseconds, for example
        // 1500.7 becomes 1500.
        playbackProperties?.takeIf { it.hasKey("initialStartTimeMillis") }?.let {
            player.playbackSettings().setInitialStartTimeMs(it.getDouble("initialStartTimeMillis").toLong())
        }


        // The promise goes to CapabilitiesCoroutine, so this method returns before the player is
        // registered.
        CoroutineScope(Dispatchers.Main).launch{
            CapabilitiesCoroutine(this@QpNxgPlayerModule, drmLicenseURL, player, playerConfig,
                nextAvailableKey, deliveryType, promise)(this)
        }
    }

    // Down time of the current touch gesture by player id
    private val actionDown = mutableMapOf<Int,Long>()

    /**
     * Builds a MotionEvent from JS touch data and forwards it only to an InteractiveAdPlayer.
     * ACTION_DOWN records its time per player; later actions reuse it as the down time. For
     * example, DOWN at 5000 and MOVE at 5040 give the MOVE event downTime 5000 and eventTime 5040.
     */
    @ReactMethod
    fun onVideoViewTouch(playerID: Int,
                         action: Int,
                         locationX: Float,
                         locationY:Float,
                         promise: Promise) {

        val currentTimeMillis = SystemClock.uptimeMillis()
        // A MOVE, UP or CANCEL with no recorded DOWN for this player uses the current time for
        // both down time and event time.
        val downTime: Long = if (action == MotionEvent.ACTION_DOWN) {
            currentTimeMillis.also { actionDown[playerID] =it }

        } else {
            actionDown[playerID]?: currentTimeMillis
        }

        val validActions = listOf(
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_MOVE,
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL
        )
        // Any action outside DOWN, MOVE, UP and CANCEL rejects with UNSUPPORTED_ACTION before an
        // event is created; a rejected DOWN has already stored its time.
        if (action !in validActions) {
            LogInstrumentation.e(TAG,"Unsupported MotionEvent action: $action. Supported actions: ${validActions.joinToString(", ")}")
            promise.reject("UNSUPPORTED_ACTION","Unsupported MotionEvent action: $action. Supported actions: ${validActions.joinToString(", ")}")
            return
        }

        // The trailing 0 is the metaState argument, so the event carries no modifier keys.
        val touchEvent = MotionEvent.obtain(
            downTime,
            currentTimeMillis,
            action,
            locationX,
            locationY,
            0
        )

        withPlayerFor(playerID, promise) { player ->
            val wrappedPlayer = (player as? ComposablePlayer)?.wrappedPlayer()
            if (wrappedPlayer is InteractiveAdPlayer) {
                (player as ComposablePlayer).wrappedPlayer().let { adPlayer ->
                    if (adPlayer is InteractiveAdPlayer) {
                        adPlayer.dispatchTouchEvent(touchEvent)
                    }
                }
            }
            // The event is recycled after dispatch, returning it to the MotionEvent pool.
            touchEvent.recycle()
            promise.resolve(null)
        }

    }

    /**
     * Reads the required fields, so a missing mediaURL or mediaType rejects through createPlayer's
     * catch. Everything else, including the promise, goes to MediaTailorLoadCoroutine on the main
     * dispatcher, which builds the player and settles the promise.
     */
    private fun createMediaTailorPlayer(
        playerConfig: ReadableMap,
        nextAvailableKey: Int,
        mediaTailorSessionConfig: ReadableMap?,
        reportingMode: ReadableMap?,
        mode: String?,
        deliveryType: String?,
        playbackProperties: ReadableMap?,
        isRepeatPlayback : Boolean,
        promise: Promise
    ) {
        val mediaURL = requireNotNull(playerConfig.getString("mediaURL"))
        val mediaTailorSessionURL = playerConfig.getString("mediaTailorSessionURL")
        val mediaType = requireNotNull(playerConfig.getString("mediaType"))
        val drmLicenseURL = playerConfig.getString("drmLicenseURL")
        val drmType = playerConfig.getString("drmType")
        val preferredSubtitleLanguage = playerConfig.getString("preferredSubtitleLanguage")
        val preferredAudioLanguage = playerConfig.getMap("preferredAudioLanguage")
        val preferredMimeTypes = playerConfig.getArray( "preferredMimeTypes")
        val rawContentType = playerConfig.getString("contentType")
        val contentType = ZenmetorSessionFactory.toConsumptionType(rawContentType)
        // Load the extension on main thread
        CoroutineScope(Dispatchers.Main).launch{
            MediaTailorLoadCoroutine(this@QpNxgPlayerModule, Ref.ObjectRef(), nextAvailableKey, playerConfig, playbackProperties,
                mediaURL, mediaType, isRepeatPlayback, drmLicenseURL, drmType, mediaTailorSessionConfig, preferredSubtitleLanguage,
                preferredAudioLanguage, preferredMimeTypes, deliveryType, mode, reportingMode, mediaTailorSessionURL, contentType, promise)(this)
        }


    }

    /**
     * Turns the optional mtSessionConfiguration map into a MediaTailorSessionConfiguration. Each
     * absent section leaves the builder default in place, and adSignaling defaults to false.
     */
    internal fun convertToMediaTailorSessionConfiguration(mediaTailorSessionConfig: ReadableMap?, reportingMode: ReadableMap?, mode: String?): MediaTailorSessionConfiguration {
        // key-value pairs for player
        val playerParamsMap = mediaTailorSessionConfig?.getMap("playerParams")
        val playerParams = if (mediaTailorSessionConfig != null && playerParamsMap != null) {
            ZenmetorSessionFactory.toMap(playerParamsMap)
        } else {
            null
        }

        // key-value pairs for origin
        val originParamsMap = mediaTailorSessionConfig?.getMap("originParams")
        val originParams = if (mediaTailorSessionConfig != null && originParamsMap != null) {
            ZenmetorSessionFactory.toMap(originParamsMap)
        } else {
            null
        }

        // key-value pairs for manifest
        val manifestParamsMap = mediaTailorSessionConfig?.getMap("manifestParams")
        val manifestParams = if (mediaTailorSessionConfig != null && manifestParamsMap != null) {
            ZenmetorSessionFactory.toMap(manifestParamsMap)
        } else {
            null
        }

        // Only a present overlayAvails string is converted.
        val overlayAvails: OverlayAvails? = if (mediaTailorSessionConfig != null && mediaTailorSessionConfig.getString("overlayAvails") != null) {
            ZenmetorSessionFactory.toOverlayAvails(mediaTailorSessionConfig.getString("overlayAvails") ?: "")
        } else {
            null
        }

        // ad suppression
        val availSuppressionMap = mediaTailorSessionConfig?.getMap("availSuppression")

        val suppressValue = availSuppressionMap?.getString("value")
        val userAgent: String? = mediaTailorSessionConfig?.getString("userAgent")
        val suppressMode = availSuppressionMap?.getString("mode")
        var adSuppression : AvailSuppressionMode? = null
        // Suppression is configured only when a mode is given; its value is optional and passed as
        // null when missing.
        if (availSuppressionMap != null && suppressMode != null) {
            adSuppression = ZenmetorSessionFactory.toAvailSuppressionMode(suppressMode)
        }

        var availSuppression: AvailSuppression? = null
        if (adSuppression != null) {
            availSuppression = AvailSuppression(adSuppression, suppressValue)
        }

        val adSignaling = mediaTailorSessionConfig?.takeIf { it.hasKey("adSignaling") }?.getBoolean("adSignaling") ?: false


        // get log mode for reporter
        val logMode = mediaTailorSessionConfig?.getString("logMode")

        //------------------------------------------------------------------------------------------------------------------
        // prepare for building configuration, optional field is set using the result above
        val configBuilder = MediaTailorSessionConfiguration.Builder()
        ZenmetorSessionFactory.toLogMode(logMode)?.let {
            configBuilder.setLogMode(it)
        }

        if(userAgent != null){
            configBuilder.setUserAgent(userAgent)
        }

        if (playerParams != null) {
            configBuilder.setPlayerParams(playerParams)
        }

        if (originParams != null) {
            configBuilder.setOriginParams(originParams)
        }

        if (manifestParams != null) {
            configBuilder.setManifestParams(manifestParams)
        }
        if (overlayAvails != null) {
            configBuilder.setOverlayAvails(overlayAvails)
        }
        if (availSuppression != null) {
            configBuilder.setAvailSuppression(availSuppression)
        }

        configBuilder.setAdSignaling(adSignaling)

        // "server" needs nothing else. "client" also needs a configID and a playerViewID that the
        // UI manager resolves to a view; if either is missing, no reporting mode is set and
        // nothing is logged. Any other value logs a warning.
        if (mode == "server") {
            configBuilder.setReportingMode(ReportingMode.Server)
        }else if (mode == "client") {
            val configID = reportingMode?.getString("configID")

            val playerViewID = reportingMode?.getInt("playerViewID")
            val uiManager = playerViewID?.let { UIManagerHelper.getUIManagerForReactTag(reactContext, it) }
            val playerView = playerViewID?.let { uiManager?.resolveView(it) }

            if (configID != null && playerView != null) {
                configBuilder.setReportingMode(ReportingMode.Client(configID, playerView))
            }
        } else {
            LogInstrumentation.w(TAG, "No reporting mode is configured")
        }

        // finish configuration
        return configBuilder.build()
    }

    /**
     * Order matters: optional cleanup, feature flags, a fresh ID, a base player with a DRM
     * delegate, then one creation path. The precedence is vmapURL, then mediaTailorSessionURL,
     * then the zenmetor ad provider, then the default path. Any RuntimeException thrown on this
     * thread rejects.
     */
    @ReactMethod
    fun createPlayer(playerConfig: ReadableMap, promise: Promise) {
        // Optional cleanup of all existing players before the new one is created; absent or false
        // leaves them running.
        if (if(playerConfig.hasKey("shouldCleanupPreviousPlayers")) {playerConfig.getBoolean("shouldCleanupPreviousPlayers")} else {false}) disposePreviousPlayers()

        // Selects the radio path, which takes priority over isAudioContent when both are set.
        val isCoreAudioStreaming = if(playerConfig.hasKey("isTritonAudioStream")) playerConfig.getBoolean("isTritonAudioStream") else {
            false
        }

        // isNullOrBlank already covers the empty case, so only a URL with non-whitespace text
        // enables this path.
        val isMediaTailorEnabled = playerConfig.getString("mediaTailorSessionURL").let { !it.isNullOrBlank() && it.isNotEmpty() }



        val isBrightcoveEnabled = playerConfig.getString("vmapURL").let { !it.isNullOrBlank() && it.isNotEmpty() }

        val isZenmeTorProvider = isZenmeTorEnabled(playerConfig)

        // Logger used by the DRM delegate, fixed at WARN level with the given tag.
        val drmLogger = LoggerFactory.getInstance()
            .loggerWith {
                tag("RN-FL-NXG-PLAYER")
                level(ExoLogger.Level.WARN)
                enabled(true)
            }

        try {
            val forceAudioStream = if(playerConfig.hasKey("isAudioContent")) playerConfig.getBoolean("isAudioContent") else {
                false
            }

            val playbackProperties = playerConfig.getMap("playbackProperties")
            val isRepeatPlayback = if(playerConfig.hasKey("repeatPlaybackOnStreamEnd"))
                playerConfig.getBoolean("repeatPlaybackOnStreamEnd")
            else {
                false
            }

            // Largest existing key plus one, but never below the last created ID plus one. For
            // example, with keys 0 and 3 and lastCreatedPlayerKey 5, the result is max(4, 6),
            // which is 6.
            val nextAvailableKey = (if( playerList.size == 0)
                0
            else {
                val listSize = playerList.size - 1
                playerList.keyAt(listSize) + 1
            }).coerceAtLeast(lastCreatedPlayerKey + 1)
            lastCreatedPlayerKey = nextAvailableKey

            // Radio players get their ad listener stored immediately; plain audio players and the
            // default builder do not get one here.
            val player: AdPlayer = when {
                isCoreAudioStreaming -> {
                    val radioPlayer = ZenmetorSessionFactory.createTritonPlayer(playerConfig, reactContext)
                    adPlayerListenerList[nextAvailableKey] = AdPlayerListener(reactContext, nextAvailableKey).also {
                       radioPlayer.addAdListener(it)
                    }
                    radioPlayer
                }
                forceAudioStream -> ZenmetorSessionFactory.createAudioPlayer(playerConfig, reactContext)
                else -> {
                    ZenmetorSessionFactory.playerBuilder(playerConfig).build(reactContext.applicationContext)
                }
            }

            val contentId = playerConfig.getString("contentID")
            val drmLicenseUrl = playerConfig.getString("drmLicenseURL")
            val licenseRefreshToken = playerConfig.getString("drmLicenseRefreshToken")
            // getInt returns a primitive, so an absent retry count becomes null through hasKey
            // rather than a default number.
            val drmLicenseRetryCount = if (playerConfig.hasKey("preferredDrmLicenseRetryCount")) {
                playerConfig.getInt("preferredDrmLicenseRetryCount")
            } else {
                null
            }
            // A refresh-capable delegate is created only when content ID, license URL and refresh
            // token are all present; otherwise the default delegate is used.
            val licenseRefreshAsset = if (contentId != null && drmLicenseUrl != null && licenseRefreshToken != null) {
                LicenseRefreshAsset(
                    contentId = contentId,
                    licenseUrl = drmLicenseUrl,
                    licenseRefreshToken = licenseRefreshToken,
                    drmLicenseRetryCount = drmLicenseRetryCount,
                )
            } else {
                null
            }
            if (licenseRefreshAsset == null) {
                LogInstrumentation.d(TAG,"contentId:$contentId")
                LogInstrumentation.d(TAG,"licenseUrl:$drmLicenseUrl")
                // The refresh token is logged only as null or a redacted marker, never as its
                // value.
                LogInstrumentation.d(TAG,"licenseRefreshToken:${if (licenseRefreshToken == null) null else "<redacted>"}")
                LogInstrumentation.d(TAG,"drmLicenseRetryCount:$drmLicenseRetryCount")
            }
            player.setDrmDelegate(
                licenseRefreshAsset?.let { config ->
                    DRMDelegateFactory.createForAsset(
                        contextFactory = drmLogger,
                        dispatcher = QPNxgContentAuthorizerModule.getAuthorizer(),
                        config = config
                    )
                } ?: DRMDelegateFactory.create(contextFactory = drmLogger)
            )

            // Without the key the delivery type is a single space, which does not equal
            // "DOWNLOAD", so tracking wrapping still applies later.
            val deliveryType = if(playerConfig.hasKey("deliveryType")) playerConfig.getString("deliveryType") else " "

            when {
                isBrightcoveEnabled -> createBrightcovePlayer(playerConfig, nextAvailableKey, deliveryType, playbackProperties, isRepeatPlayback, promise)
                isMediaTailorEnabled -> {
                    // Define session configuration
                    val mediaTailorSessionConfig = playerConfig.getMap("mtSessionConfiguration")
                    val reportingMode = mediaTailorSessionConfig?.getMap("reportingMode")
                    val mode = reportingMode?.getString("mode")

                    // Referencing MediaTailorPritenix forces its class to load. If the dependency
                    // is absent this throws, the promise is rejected, and creation stops before
                    // any session setup.
                    if (mode == "client") {
                        try {
                            // Fails when the Pritenix MediaTailor dependency is missing
                            MediaTailorPritenix::class.simpleName
                        } catch (e: ClassNotFoundException) {
                            LogInstrumentation.w(TAG, "Pritenix MediaTailor dependency is not included")
                            promise.reject(e)
                            return
                        } catch (e: NoClassDefFoundError) {
                            LogInstrumentation.w(TAG, "Pritenix MediaTailor dependency is not included")
                            promise.reject(e)
                            return
                        }
                    }

                    createMediaTailorPlayer(
                        playerConfig,
                        nextAvailableKey,
                        mediaTailorSessionConfig,
                        reportingMode,
                        mode,
                        deliveryType,
                        playbackProperties,
                        isRepeatPlayback,
                        promise
                    )
                }
                isZenmeTorProvider -> createZenmetorPlayer(
                    playerConfig,
                    nextAvailableKey,
                    playerConfig.getMap("zenmetorSessionConfig"),
                    deliveryType,
                    playbackProperties,
                    isRepeatPlayback,
                    promise
                )

                else -> {
                    // Capabilities are set up on the main dispatcher and the new ID is resolved
                    // only afterwards, so JS receives an ID that is already registered in
                    // playerList.
                    CoroutineScope(Dispatchers.Main).launch {
                        configureAdditionalCapabilities(player, playerConfig, nextAvailableKey, deliveryType, isCoreAudioStreaming)
                        promise.resolve(nextAvailableKey)
                    }
                }
            }
        } catch (error: RuntimeException) {

            promise.reject(error)
        }
    }

    /**
     * Wraps the player in layers, each around the previous one: client-side IMA ads, server-side
     * ads, promo, then tracking or plain composition, with optional RPC mode and Conviva.
     * Registration happens last, so playerFor returns null for this ID until the whole chain is
     * built.
     */
    internal suspend fun configureAdditionalCapabilities(player: AdPlayer, playerConfig: ReadableMap, playerId: Int, deliveryType: String?, isAudioOnly: Boolean = false) {
        // Adds client-side IMA ads when an ad tag URL is configured

        var composedPlayer:AdPlayer = player

        // Client-side ads need an adTagUrl key and a non-audio player; a present but null or blank
        // URL leaves the player unwrapped.
        if (playerConfig.hasKey("adTagUrl") && !isAudioOnly) {

            val adTagUrl = playerConfig.getString("adTagUrl")
            val packageAdConfig = ZenmetorSessionFactory.adRenderingConfiguration(playerConfig)


            val content = ZenmetorSessionFactory.contentSource(playerConfig, requireNotNull(playerConfig.getString("mediaURL")))

            composedPlayer = if (adTagUrl == null || adTagUrl.isBlank() ) {
                composedPlayer
            } else {

                ImaPlayerFactory.withClientSideAds(
                    composedPlayer,
                    CSAIAdsRequest(
                        adTagUrl = adTagUrl,
                        adRenderingConfiguration = IMAAdRenderingConfiguration(
                            packageAdConfig.playAdsAfterTimeSeconds,
                            packageAdConfig.focusSkipButtonWhenAvailable,
                            packageAdConfig.loadVideoTimeoutMs
                        ),
                        palConfiguration = content
                    )
                ).also {
                    // The CSAI listener is stored under the ID, but configureSSAI replaces this
                    // entry whenever it builds an ad request.
                    val listener = AdPlayerListener(reactContext, playerId)
                    adPlayerListenerList[playerId] = listener
                    it.addAdListener(listener)
                }
            }
        }

        // Adds server-side ad insertion when configured
        composedPlayer = configureSSAI(composedPlayer, playerConfig, playerId)

        // The promo listener is added to the player only and not stored in adPlayerListenerList.
        if(ZenmetorSessionFactory.isPromoEnabled(playerConfig)){
            composedPlayer = PromoPlayerBuilder(ZenmetorSessionFactory.promoConfiguration(playerConfig))
                    .build(composedPlayer)
                    .also {
                        it.addPromoListener( AdPlayerListener(reactContext, playerId))
                    }
        }
        // Downloaded content is not wrapped any further
        if (!deliveryType.equals("DOWNLOAD", true)) {
            // Audio-only players are composed without tracking; others go through withTracking,
            // which can add entries to the heartbeat and bookmark maps under this ID.
            composedPlayer = if(isAudioOnly){
                PlayerFactory.compose(composedPlayer)
            }
            else  ZenmetorSessionFactory.withTracking(playerConfig, composedPlayer, playerId, heartBeatManagerList, bookmarkManagerList)
        }

        // Conditionally enabling rpc advertisement mode if rpc mode matches
        if (playerConfig.hasKey("isRpcMode") && playerConfig.getBoolean("isRpcMode") && composedPlayer is ComposablePlayer) {
            ZenmetorSessionFactory.enableRpcMode(playerConfig, reactContext, composedPlayer, playerId)
        }

        // Sets up Conviva reporting when enabled
        val isConvivaEnabled = if(playerConfig.hasKey("isConvivaEnabled")) playerConfig.getBoolean("isConvivaEnabled") else {
            false
        }
        if (isConvivaEnabled) {
            setupConvivaReporter(playerId,playerConfig,composedPlayer)
        }

        // The player and its config are stored both locally and in QPDataBus under "Player-" and
        // "PlayerConfig-" keys; dispose removes the same keys.
        playerList[playerId] = composedPlayer
        playerConfigList[playerId] = playerConfig
        QPDataBus.add("PlayerConfig-$playerId", playerConfig)
        QPDataBus.add("Player-$playerId", composedPlayer)
    }

    /**
     * Wraps the player for server-side ad insertion when an ad type is configured.
     */
    private suspend fun configureSSAI(player: AdPlayer, playerConfig: ReadableMap, playerId: Int): AdPlayer {
        // Without an adType key the player passes through unchanged; the value of adType itself is
        // not read here.
        if (!playerConfig.hasKey("adType")) return player

        val adTagUrl = playerConfig.getString("mediaURL")
        val mediaTypeString = playerConfig.getString("mediaType")
        // An absent media type defaults to DASH for the ad request.
        val mediaType = mediaTypeString?.let { ZenmetorSessionFactory.toMediaType(it) } ?: MediaType.DASH

        // No asset key and no content source ID means no request, and the player is returned
        // unwrapped.
        val adRequest = createAdRequest(playerConfig, adTagUrl, mediaType) ?: return player

        val listener = AdPlayerListener(reactContext, playerId)
        val configuredPlayer = when (adRequest) {
            is LiveSSAIAdsRequest -> {
                // Live requests go through the IMA extension when imaFallbackMode is true;
                // otherwise, and for every VOD request, the DAI player is built directly.
                val isIMAExtension = if(playerConfig.hasKey("imaFallbackMode")){
                    playerConfig.getBoolean("imaFallbackMode")
                }else false
                if (isIMAExtension) handleViaIMAExtension(player, playerConfig, adRequest)
                else handleViaDirectIMA(player, adRequest, playerConfig)
            }
            is VodSSAIAdsRequest -> handleViaDirectIMA(player, adRequest, playerConfig)
            else -> player
        }

        // Sets a listener instance for the passed in instance of IMA Player
        (configuredPlayer as? ImaPlayer)?.addAdListener(listener)
        // The listener is stored even when the result is not an ImaPlayer and so never received
        // it.
        adPlayerListenerList[playerId] = listener

        return configuredPlayer
    }

    /**
     * Keeps only non-empty string entries and drops other types: ["", "video/avc", 5] becomes
     * ["video/avc"].
     */
    private fun readableArrayToStringArray(readableArray: ReadableArray): Array<String> {
        val size = readableArray.size()
        return Array(size) { index ->
            val valueType = readableArray.getType(index)
            if (valueType == ReadableType.String) readableArray.getString(index) else null
        }.filter { it?.isEmpty() == false }.filterNotNull().toTypedArray()
    }

    /**
     * Passes the value straight to seekTo, unlike seekToPosition, which divides by 1000 first.
     */
    @ReactMethod
    fun seek(playerID: Int, seekPosition: Int, promise: Promise) {
        withPlayerFor(playerID, promise) { player ->
            player.seekTo(seekPosition.toLong())
        }
    }

    /**
     * Re-emits the player's current state, error and extras as a "stateChange" event, so JS can
     * sync without waiting for the next change.
     */
    @ReactMethod
    fun emitPlayerState(playerID: Int, promise: Promise) {
        withPlayerFor(playerID, promise) { player ->
            ZenmetorSessionFactory.emitPlayerEvent(
                    reactContext,
                    "stateChange",
                    ZenmetorSessionFactory.stateChangePayload(
                            player.state(),
                            player.stateError(),
                            player.stateExtras()
                    ),
                playerID
            )
        }
    }

    /**
     * Converts the event name, suggested action and optional metadata before sending them to the
     * player.
     */
    @ReactMethod
    fun send(playerID: Int, streamTimelineEvent: String, suggestedAction: String, streamTimelineMetadata: ReadableMap?, promise: Promise) {
        withPlayerFor(playerID, promise) { player ->
            player.sendStreamTimelineEvent(
                ZenmetorSessionFactory.toStreamTimelineEvent(streamTimelineEvent),
                ZenmetorSessionFactory.toSuggestedAction(suggestedAction),
                streamTimelineMetadata?.let { ZenmetorSessionFactory.toStreamTimelineMetadata(it) }
            )
        }
    }


    /**
     * A manager exists only if withTracking stored one; configureAdditionalCapabilities skips
     * withTracking for DOWNLOAD and audio-only players, so for them this rejects with
     * PLAYER_NOT_FOUND.
     */
    @ReactMethod
    fun updateHeartbeatToken(playerID: Int, newToken: String, promise: Promise) {
        val heartBeatManager = heartBeatManagerList[playerID]

        if (heartBeatManager != null) {
            try {
                heartBeatManager.updateToken(newToken)
                promise.resolve(null)
            } catch (e: Exception) {
                promise.reject("ERROR_UPDATING_TOKEN", "Failed to update heartbeat token for playerId $playerID", e)
            }
        } else {
            promise.reject("PLAYER_NOT_FOUND", "Player not found for playerID: $playerID")
        }
    }

    /**
     * Catches every Exception from parsing or bookmarking and rejects with BOOKMARK_NEXT_EPISODE;
     * a missing manager rejects with PLAYER_NOT_FOUND.
     */
    @ReactMethod
    fun setNextEpisodeDetails(playerID: Int, nextEpisodeDetails: ReadableMap, promise: Promise) {
        val bookmarkManager = bookmarkManagerList[playerID]

        if (bookmarkManager != null) {
            try {
                bookmarkManager.bookmarkNextEpisode(ConfigParsers.toNextEpisodeDetails(nextEpisodeDetails))
                promise.resolve(null)
            } catch (e: Exception) {
                promise.reject("BOOKMARK_NEXT_EPISODE", "Failed to bookmark next episode for playerId $playerID", e)
            }
        } else {
            promise.reject("PLAYER_NOT_FOUND", "Player not found for playerID: $playerID")
        }
    }

    /**
     * A missing heartbeat manager rejects with INVALID_PLAYER_ID rather than PLAYER_NOT_FOUND.
     */
    @ReactMethod
    fun setMultiStreamMode(playerID: Int, multiStreamMode: Boolean, promise: Promise) {
        val heartBeatManager = heartBeatManagerList[playerID]

        if (heartBeatManager != null) {
            try {
                heartBeatManager.setMultiStreamMode(multiStreamMode)
                promise.resolve(null)
            } catch (e: Exception) {
                promise.reject("ERROR_SETTING_MULTI_STREAM_MODE", "Failed to set multiStreamMode for playerId $playerID", e)
            }
        } else {
            promise.reject("INVALID_PLAYER_ID", "HeartbeatManager not found for playerId $playerID")
        }
    }

    /**
     * Resolves with null while the player is LOADING or IDLE. In other states it resolves the
     * metadata map, or null when no metadata exists.
     */
    @ReactMethod
    fun getStreamInformation(playerID: Int, promise: Promise) {
        val player = playerList[playerID] ?: run {
            promise.reject("PLAYER_NOT_FOUND", "Player not found for playerID: $playerID")
            return
        }
        player.state().let { playerState ->
            val isLive = player.isLive()

            val contentMetadata = player.contentMetadata()

            if (playerState == PlayerState.LOADING || playerState == PlayerState.IDLE) {
                promise.resolve(null)
            } else {
                promise.resolve(contentMetadata?.let { ZenmetorSessionFactory.streamInformationToMap(it, isLive) })
            }
        }
    }

    /**
     * Uses the static lookup, so an unknown ID resolves with null instead of rejecting.
     */
    @ReactMethod
    fun getAdSessionId(playerID: Int, promise: Promise) {
        val player = playerFor(playerID)
        if (player is ComposablePlayer && player.wrappedPlayer() is AdComposedPlayer) {
            promise.resolve((player.wrappedPlayer() as AdComposedPlayer).adSessionId())
        } else {
            promise.resolve(null)
        }
    }

    /**
     * Applies the same three-field rule as createPlayer to choose between a refresh-capable and a
     * default delegate, but passes no logger.
     */
    internal fun getDRMDelegate(playerConfig: ReadableMap): DRMDelegate {
        val contentId = playerConfig.getString("contentID")
        val drmLicenseUrl = playerConfig.getString("drmLicenseURL")
        val licenseRefreshToken = playerConfig.getString("drmLicenseRefreshToken")
        val drmLicenseRetryCount = if (playerConfig.hasKey("preferredDrmLicenseRetryCount")) {
            playerConfig.getInt("preferredDrmLicenseRetryCount")
        } else {
            null
        }
        val licenseRefreshAsset = if (contentId != null && drmLicenseUrl != null && licenseRefreshToken != null) {
            LicenseRefreshAsset(
                contentId = contentId,
                licenseUrl = drmLicenseUrl,
                licenseRefreshToken = licenseRefreshToken,
                drmLicenseRetryCount = drmLicenseRetryCount,
            )
        } else {
            null
        }
        if (licenseRefreshAsset == null) {
            LogInstrumentation.d(TAG,"contentId:$contentId")
            LogInstrumentation.d(TAG,"licenseUrl:$drmLicenseUrl")
            LogInstrumentation.d(TAG,"licenseRefreshToken:${if (licenseRefreshToken == null) null else "<redacted>"}")
            LogInstrumentation.d(TAG,"drmLicenseRetryCount:$drmLicenseRetryCount")
        }
        return licenseRefreshAsset?.let { config ->
            DRMDelegateFactory.create(
                dispatcher = QPNxgContentAuthorizerModule.getAuthorizer(),
                config = config
            )
        } ?: DRMDelegateFactory.create()
    }

    /**
     * Builds an ImaDaiPlayerBuilder from the config and builds the ads player on the main
     * dispatcher, anchored to the current activity's decor view. Without an activity or window it
     * returns the player unwrapped.
     */
    private suspend fun handleViaDirectIMA(player: AdPlayer, adRequest: AdsRequest, playerConfig: ReadableMap): AdPlayer {
        val adUiVisibility = getAdUIVisibilityPreference(playerConfig)

        val mediaURL = playerConfig.getString("mediaURL")
        val mediaType = requireNotNull(playerConfig.getString("mediaType"))
        val drmLicenseURL = playerConfig.getString("drmLicenseURL")
        val drmType = playerConfig.getString("drmType")
        val loadStreamTimeout = if(playerConfig.hasKey("imaDAIStreamURLLoadTimeoutMs")) playerConfig.getDouble("imaDAIStreamURLLoadTimeoutMs").toLong() else null
        val playbackProperties = playerConfig.getMap("playbackProperties")

        // get package wide ad configuration
        val packageConfig = AdPackageConfigReader.read(
            playerConfig,
            400,
            102,
            302,
            501,
            203
        )
        // Start time defaults to 0 when no initialStartTimeMillis is given; a Double such as
        // 1200.9 is truncated to 1200.
        val currentPlayTime = if(playbackProperties?.hasKey("initialStartTimeMillis") == true) playbackProperties.getDouble("initialStartTimeMillis").toLong() else 0L

        // Build DAI player
        val daiPlayerBuilder = ImaDaiPlayerBuilder().apply {
            mediaURL?.let { setMediaUrl(it) }
            setMediaType(MediaType.valueOf(mediaType))
            setDrmLicenseUrl(drmLicenseURL ?: "")
            setDrmType(drmType?.let { DrmType.valueOf(it) } ?: DrmType.NONE)
            setAdUiVisibility(adUiVisibility)
            loadStreamTimeout?.let { setStreamUrlLoadTimeoutMs(it) }

            // The package ad config is applied only to VOD requests; live requests build without
            // it.
            if(adRequest is VodSSAIAdsRequest){
                setVodAdConfig(packageConfig)
            }

            ZenmetorSessionFactory.applyCommonConfig(this, playerConfig)
        }

        // Attach DAI to root
        val activity = reactContext.currentActivity
        val rootView : View? = activity?.window?.decorView
        if (rootView == null) {
            LogInstrumentation.d(
                TAG,
                "rootView is null, can not build ads player"
            )
            return player
        } else {
            return withContext(Dispatchers.Main) {
                buildVodAdsPlayer(
                    daiPlayerBuilder,
                    adRequest,
                    rootView,
                    player,
                    currentPlayTime
                )
            }
        }
    }

    /**
     * Delegates to ImaPlayerFactory with the same UI visibility preference used by the direct
     * path.
     */
    private fun handleViaIMAExtension(player: AdPlayer, playerConfig: ReadableMap, adRequest: AdsRequest): AdPlayer {
        val adUiVisibility = getAdUIVisibilityPreference(playerConfig)

       return  ImaPlayerFactory.withImaExtension(player,adRequest, adUiVisibility)
    }

    /**
     * Exact, case-sensitive match: "NONE", "AD_ATTRIBUTION_AND_COUNTDOWN" and "AD_ATTRIBUTION" map
     * directly. A missing key, a null value or any other text, such as "none", falls back to
     * AD_ATTRIBUTION_AND_COUNTDOWN.
     */
    private fun getAdUIVisibilityPreference(playerConfig: ReadableMap): AdUiVisibility {
        if (playerConfig.hasKey("imaAdUiOption")) {
            playerConfig.getString("imaAdUiOption")?.let {
                when (it) {
                    "NONE" -> {
                       return AdUiVisibility.NONE
                    }
                    "AD_ATTRIBUTION_AND_COUNTDOWN" -> {
                        return AdUiVisibility.AD_ATTRIBUTION_AND_COUNTDOWN
                    }
                    "AD_ATTRIBUTION" -> return AdUiVisibility.AD_ATTRIBUTION

                }
            }
            return AdUiVisibility.AD_ATTRIBUTION_AND_COUNTDOWN
        }else{
            return AdUiVisibility.AD_ATTRIBUTION_AND_COUNTDOWN
        }
    }

    /**
     * An assetKey always yields a live request, even when VOD fields are also present. Otherwise
     * contentSourceID together with videoID yields a VOD request, and contentSourceID without
     * videoID yields null. The timeout defaults to 10000 when absent.
     */
    private fun createAdRequest(playerConfig: ReadableMap, adTagUrl: String?, mediaType: MediaType): AdsRequest? {
        val assetKey = playerConfig.getString("assetKey")
        val contentSourceID = playerConfig.getString("contentSourceID")
        val videoId = playerConfig.getString("videoID")

        if (assetKey == null && contentSourceID == null) return null

        val languageTag = playerConfig.getString("languageTag")
        val imaProperties = playerConfig.getMap("adTagParameters")?.let {
            ZenmetorSessionFactory.toMap(it)
        }
        val loadMediaTimeout = if (playerConfig.hasKey("loadMediaTimeout")) playerConfig.getInt("loadMediaTimeout") else 10000

        if (assetKey != null) {
            return LiveSSAIAdsRequest(
                adTagParameters = imaProperties,
                contentUrl = adTagUrl,
                loadMediaTimeoutMs = loadMediaTimeout,
                format = mediaType,
                languageTag = languageTag,
                assetKey = assetKey
            )
        }
        if (contentSourceID != null && videoId != null) {
            return VodSSAIAdsRequest(
                adTagParameters = imaProperties,
                contentUrl = adTagUrl,
                loadMediaTimeoutMs = loadMediaTimeout,
                format = mediaType,
                languageTag = languageTag,
                contentSourceId = contentSourceID,
                videoId = videoId
            )
        }

        return null
    }

    //------------------------------------------------------------------------------------------------------------------
    private fun disposePreviousPlayers() {
        // Copies the values before clearing, because the stop calls run later on the UI thread.
        // Only playerList is cleared; listener, heartbeat, bookmark, config and data bus entries
        // stay in place.
        if (playerList.size != 0) {
            playerList.values.toList().forEach { value ->
                UiThreadUtil.runOnUiThread {
                    value.let { player ->
                        player.videoView()?.let { view ->
                            view.parent?.let { viewParent ->
                                PlayerViewUtils.detachFromParent(player, viewParent as ViewGroup)
                            }
                        }
                        player.stop()
                    }
                }
            }
            playerList.clear()
        }
    }

    /**
     * A case-insensitive match on "zenmetor"; a missing provider compares as empty and returns
     * false.
     */
    private fun isZenmeTorEnabled(playerConfig: ReadableMap): Boolean {
        val ssaiAdProvider = playerConfig.getString("ssaiAdProvider") ?: ""
        return ssaiAdProvider.equals("zenmetor", true)
    }

    /**
     * Entries that are not maps are skipped, and a read-only copy is returned in array order.
     */
    fun mediaPlaylistItemArrayFrom(array: ReadableArray): List<PlaylistItem> {
        val list = ArrayList<PlaylistItem>()
        for (i in 0 until array.size()) {
            val item = array.getMap(i)
            item?.let { list.add(ZenmetorSessionFactory.toPlaylistItem(it)) }
        }
        return list.toList()
    }

    /**
     * Emits a named event with its payload to JS through the device event emitter.
     */
    private fun sendEvent(reactContext: ReactContext, eventName: String, params: WritableMap?) {
        LogInstrumentation.v(TAG,"sendEvent: $eventName")
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(eventName, params)
    }

    /**
     * Muting sets the volume to 0 and unmuting sets it to 1.0, so any earlier custom volume is not
     * restored.
     */
    @ReactMethod
    fun muteAudio(playerID: Int, muteOption: Boolean, promise: Promise) {
        UiThreadUtil.runOnUiThread {
            withPlayerFor(playerID, promise) { item ->
                item.setVolume(if (muteOption) 0.0f else 1.0f)
            }
        }
    }

    /**
     * The speed arrives as text; "1.5" becomes 1.5f, and an unparsable string throws
     * NumberFormatException, which rejects.
     */
    @ReactMethod
    fun setPlaybackSpeed(playerID: Int, playbackSpeed: String, promise: Promise) {
        withPlayerFor(playerID, promise) { item ->
            val speed = playbackSpeed.toFloat()
            item.setPlaybackRate(speed)
        }
    }

    @ReactMethod
    fun setPlaybackRate(playerID: Int, playbackRate: Float, promise: Promise) {
        withPlayerFor(playerID, promise) { item ->
            item.setPlaybackRate(playbackRate)
        }
    }

    /**
     * Shared across module instances: the module reference, player configs, Conviva reporters and
     * the static lookup and registration helpers.
     */
    companion object {
        private const val TAG = "QpNxgPlayer"

        /**
         * Set in init, so it points to the most recently created module, or null before any
         * exists.
         */
        @JvmStatic
        internal var instance: QpNxgPlayerModule? = null
        /**
         * Config maps by player ID, written by configureAdditionalCapabilities and removed by
         * dispose.
         */
        private val playerConfigList = ArrayMap<Int, ReadableMap>(4)
        val convivaReporterList = ArrayMap<Int, Any>(4)

        /**
         * Scans upward from 10100 and returns the first ID with no registered player: if 10100 and
         * 10101 are taken, it returns 10102. These IDs come from a different range than the ones
         * createPlayer hands out.
         */
        private fun nextAvailableKey(): Int {
            val offset = 10100
            var index = offset

            while (true) {
                if (playerFor(index) == null) return index
                index++
            }
        }

        /**
         * A reporter is created only when convivaOptions holds a non-blank convivaCustomerKey; it
         * is stored under the player ID.
         */
        fun setupConvivaReporter(
            nextAvailableKey: Int,
            playerConfig: ReadableMap,
            player: AdPlayer,
        ) {
            val convivaOptions = playerConfig.takeIf {
                it.hasKey("convivaOptions")
            }?.getMap("convivaOptions")

            convivaOptions?.takeIf {
                it.hasKey("convivaCustomerKey")
            }?.getString("convivaCustomerKey")?.let { customerKey ->
                if (!customerKey.isBlank()) {
                    convivaReporterList[nextAvailableKey] = ConvivaReporterFactory.create()
                }
            }
        }

        /**
         * Returns break info only for a composable player wrapping an AdComposedPlayer; any other
         * or unknown player gives null.
         */
        fun getAdBreakInfo(playerId: Int): AdBreakInfo? {
            return playerFor(playerId)?.let {
                if (it is ComposablePlayer && it.wrappedPlayer() is AdComposedPlayer) {
                   return (it.wrappedPlayer() as AdComposedPlayer).adBreakInfo()
                } else {
                    return null
                }

            }
        }

        /**
         * Returns null when no module exists or the ID is unknown, and also when the lookup throws
         * a RuntimeException, after printing its stack trace.
         */
        @JvmStatic
        fun playerFor(playerID: Int): AdPlayer? {
            return instance?.let { module ->
                try {
                    module.playerList[playerID]
                } catch (e: RuntimeException) {
                    e.printStackTrace()
                    null
                }
            }
        }

        /**
         * Registers an externally built player: it is composed, stored under the given ID or the
         * next free one from 10100 upward, and published to QPDataBus. An existing player under
         * that ID is replaced. Returns null when no module exists.
         */
        fun registerPlayer(player: AdPlayer, playerId: Int?): Int? {
            val module = instance ?: return null
            val id = playerId ?: nextAvailableKey()
            val composedPlayer = PlayerFactory.compose(player)
            module.playerList[id] = composedPlayer
            QPDataBus.add("Player-$id", composedPlayer)

            // Setup AdPlayerListener
            if (composedPlayer.wrappedPlayer() is AdComposedPlayer) {
                // The ad listener is stored under the new ID so detachListener can later remove it
                // from the inner player.
                val adPlayerListener = AdPlayerListener(module.reactContext, id)
                module.adPlayerListenerList[id] = adPlayerListener
                (composedPlayer.wrappedPlayer() as AdComposedPlayer).addAdListener(adPlayerListener)
            }

            return id
        }
    }
}
