/*
 * Connects a Google Cast session's RemoteMediaClient to the app's Player interface, so playback
 * commands go to a receiver and the receiver's status comes back as PlayerListener calls.
 * Construction queues a main-thread coroutine that fetches the client and registers a status
 * callback, an ad-parsing callback and a one-second progress listener; release removes them again.
 * Most commands run on the main dispatcher and report their outcome from the Cast result callback,
 * either as a numeric player event or as a PlayerError. Getters that read client state go through
 * runOnMainThread, which blocks a background caller for up to 5 seconds. Track lists are rebuilt
 * on demand from the receiver's media status into PlayerTrack values, and content must be started
 * with loadMedia because load always throws.
 */
package com.ixletor.vstb7.cast.internal

import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.google.android.gms.cast.AdBreakInfo
import com.google.android.gms.cast.MediaError
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.ResultCallback
import com.ixletor.vstb7.cast.model.CastAsset
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import errors.PlayerError
import logging.ExoLogger
import media.PlayerConfig
import media.PlayerTrack
import media.SeekPreference
import media.VideoAspect
import player.PlaybackObserver
import player.Player
import media.TrackRole
import stats.PlaybackStats
import utils.normalizePlaybackRate

/**
 * Keeps one CastSession for its whole lifetime; every remote read and command goes through the
 * RemoteMediaClient that this session yields, which is cached in remoteMediaClient.
 */
internal class CastPlayerAdapter(
    private val castSession: CastSession,
    private val listener: PlayerListener,
    private val logger: ExoLogger,
) : Player {

    /**
     * seekForward and seekBackward read their step sizes from this config; a null increment makes
     * that seek do nothing.
     */
    override var playerConfig: PlayerConfig = PlayerConfig()
    /**
     * Becomes true only in the success branch of the loadMedia result callback and is returned by
     * isReady.
     */
    private var ready = false
    /**
     * Snapshot of the receiver's tracks, replaced on each refreshAvailableTracks call; stays empty
     * until the client has a media status with media info and tracks.
     */
    private var availableTracks: Array<PlayerTrack> = emptyArray()
    /**
     * Holds the first track chosen by the last successful setPreferredTrack, or PlayerTrack.none()
     * after a reset.
     */
    private var activeVariant: PlayerTrack? = null
    /**
     * Null until the init coroutine runs, and null again after release; getRemoteMediaClient
     * refills it from the session when it is null.
     */
    private var remoteMediaClient: RemoteMediaClient? = null
    private var videoLayout: FrameLayout? = null
    private var overlayLayout: FrameLayout? = null
    private var mediaTracks: List<*>? = null
    /**
     * Queue item id of the receiver's preloaded item, kept up to date by onPreloadStatusUpdated
     * and consumed by jumpToNextItem.
     */
    private var preloadedItemId: Int? = null
    private var eventListener: PlaybackObserver? = null

    /**
     * Receives the receiver's status notifications; only the error, preload and status callbacks
     * do more than log.
     */
    private val callback: RemoteMediaClient.Callback = object : RemoteMediaClient.Callback() {

        override fun onAdBreakStatusUpdated() {
            logger.verbose { "Updated ad break status information is received" }
        }

        override fun onMediaError(mediaError: MediaError) {
            logger.verbose { "Media error is received: ${mediaError.toJson()}" }
            // A missing detailed error code becomes 999 and a missing reason becomes an empty
            // string before the PlayerError is built.
            val exception = PlayerError.create(
                mediaError.detailedErrorCode ?: 999,
                mediaError.reason ?: "",
                mediaError.type,
            )
            listener.onError(exception)
        }

        override fun onMetadataUpdated() {
            logger.verbose { "Updated metadata is received" }
        }

        override fun onPreloadStatusUpdated() {
            logger.verbose { "Updated player queue preload status information is received" }
            // Both branches update preloadedItemId and notify the listener, so the listener gets
            // null when nothing is preloaded instead of keeping the previous item.
            remoteMediaClient?.preloadedItem?.let { item ->
                logger.debug { "Content pre-loaded" }
                preloadedItemId = item.itemId
                logger.debug { "triggering the content preload event" }
                listener.onContentPreload(item)
            } ?: run {
                logger.debug { "No content is pre-loaded" }
                preloadedItemId = null
                listener.onContentPreload(null)
            }
        }

        override fun onQueueStatusUpdated() {
            logger.verbose { "Updated player queue status information is received" }
        }

        override fun onSendingRemoteMediaRequest() {
            logger.verbose { "Sending request to the receiver" }
        }

        override fun onStatusUpdated() {
            logger.verbose { "Updated player status information is received" }
            // Maps the Cast player state to one CAST_EV constant, passing -1 for position,
            // duration and local time; a null status or a state not listed sends no state event.
            when (remoteMediaClient?.mediaStatus?.playerState) {
                MediaStatus.PLAYER_STATE_IDLE -> {
                    logger.verbose { "Player Idle reason: ${remoteMediaClient?.mediaStatus?.idleReason}" }
                    listener.onRemoteMediaEvent(CAST_EV_IDLE, -1L, -1L, -1L)
                }
                MediaStatus.PLAYER_STATE_LOADING -> {
                    listener.onRemoteMediaEvent(CAST_EV_LOADING, -1L, -1L, -1L)
                }
                MediaStatus.PLAYER_STATE_PLAYING -> {
                    listener.onRemoteMediaEvent(CAST_EV_STARTED, -1L, -1L, -1L)
                }
                MediaStatus.PLAYER_STATE_PAUSED -> {
                    listener.onRemoteMediaEvent(CAST_EV_PAUSED, -1L, -1L, -1L)
                }
                MediaStatus.PLAYER_STATE_BUFFERING -> {
                    listener.onRemoteMediaEvent(CAST_EV_BUFFERING_START, -1L, -1L, -1L)
                }
                MediaStatus.PLAYER_STATE_UNKNOWN -> {
                    listener.onRemoteMediaEvent(CAST_EV_UNKNOWN_EVENT, -1L, -1L, -1L)
                }
            }

            // The ended event is sent in addition to the state event above whenever the
            // approximate position equals the stream duration; with no media both are 0.
            if ((remoteMediaClient?.streamDuration ?: 0L) > 0L &&
                remoteMediaClient?.approximateStreamPosition == remoteMediaClient?.streamDuration) {
                listener.onRemoteMediaEvent(CAST_EV_ENDED, -1L, -1L, -1L)
            }
        }
    }

    /**
     * Tells the client how to read ad breaks and the ad-playing flag from each MediaStatus; a
     * status without media info or ad breaks yields an empty list.
     */
    private val parseAdsCallback: RemoteMediaClient.ParseAdsInfoCallback =
        object : RemoteMediaClient.ParseAdsInfoCallback {
            override fun parseAdBreaksFromMediaStatus(mediaStatus: MediaStatus): List<AdBreakInfo> {
                return mediaStatus.mediaInfo?.adBreaks ?: ArrayList()
            }

            override fun parseIsPlayingAdFromMediaStatus(mediaStatus: MediaStatus): Boolean {
                return mediaStatus.isPlayingAd
            }
        }

    /**
     * Called by the client about once per 1000 ms, the interval given when it is registered in
     * init.
     */
    private val progressListener = RemoteMediaClient.ProgressListener { progressMs, durationMs ->
        reportLiveProgress(progressMs, durationMs)
    }

    /**
     * Main dispatcher with a SupervisorJob, so a failing coroutine does not cancel its siblings;
     * coroutines launched with Main.immediate run at once when started on the main thread and can
     * therefore run before coroutines already queued here.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Registration is deferred to a main-thread coroutine; commands launched on the plain Main
     * dispatcher afterwards are queued behind it and see the assigned client.
     */
    init {
        scope.launch {
            remoteMediaClient = castSession.remoteMediaClient
            remoteMediaClient?.registerCallback(callback)
            remoteMediaClient?.setParseAdsInfoCallback(parseAdsCallback)
            // The 1000 ms argument is the progress update interval that drives reportLiveProgress.
            remoteMediaClient?.addProgressListener(progressListener, 1000L)
        }
    }

    /**
     * Refreshes the snapshot first, so the result reflects the receiver's current media status,
     * then keeps only tracks of the requested type.
     */
    override fun getAvailableTracks(type: PlayerTrack.Type): Array<PlayerTrack> {
        refreshAvailableTracks()
        val tracks = availableTracks.filter { it.type == type }
        logger.debug { "Available $type tracks: $tracks" }
        return tracks.toTypedArray()
    }

    override fun getPlaybackRate(): Float {
        // Returns -1F when the read cannot be done on the main thread in time;
        // getPlaybackRateFromClient also gives -1F when there is no media status.
        return runOnMainThread(-1F, "getPlaybackRate") {
            getPlaybackRateFromClient()
        }
    }

    override fun setPlaybackRate(rate: Float) {
        // The rate passes through normalizePlaybackRate and is sent to the receiver as a Double.
        val validRate = normalizePlaybackRate(rate)
        scope.launch {
            // Success is silent; a failed status is logged and turned into a PlayerError, with a
            // default message when the status has none.
            remoteMediaClient?.setPlaybackRate(validRate.toDouble())?.setResultCallback { result ->
                if (!result.status.isSuccess) {
                    logMediaChannelError(result)
                    listener.onError(
                        PlayerError.create(
                            result.status.statusCode,
                            result.status.statusMessage ?: "setPlaybackRate call failed"
                        )
                    )
                }
            }
        }
    }

    override fun isReady(): Boolean {
        return ready
    }

    override fun isBuffering(): Boolean {
        TODO("Not yet implemented")
    }

    override fun setPlaybackObserver(e: PlaybackObserver?) {
        this.eventListener = e
    }

    /**
     * Reads the client's ad flag directly without the main-thread wrapper; no client counts as
     * MAIN.
     */
    fun getVideoAspect(): VideoAspect {
        return if (remoteMediaClient?.isPlayingAd == true) VideoAspect.AD else VideoAspect.MAIN
    }

    override fun release() {
        // Main.immediate lets the cleanup run synchronously when release is called on the main
        // thread; event 110 is sent only after callbacks are removed and the cached client is
        // cleared.
        scope.launch(Dispatchers.Main.immediate) {
            remoteMediaClient?.unregisterCallback(callback)
            remoteMediaClient?.removeProgressListener(progressListener)
            remoteMediaClient = null
            listener.onPlayerEvent(110)
        }
    }

    override fun getAvailableTrackLabels(type: PlayerTrack.Type): Array<String> {
        // Uses the last snapshot without refreshing it; the linked set drops repeated labels while
        // keeping first-seen order.
        val labels = linkedSetOf<String>()
        availableTracks.filter { it.type == type }.forEach { labels.add(it.label) }
        return labels.toTypedArray()
    }

    override fun play() {
        scope.launch {
            // Event 103 is sent only when the receiver reports success; failures become
            // PlayerError.
            remoteMediaClient?.play()?.setResultCallback { result ->
                if (result.status.isSuccess) {
                    listener.onPlayerEvent(103)
                } else {
                    logMediaChannelError(result)
                    listener.onError(
                        PlayerError.create(result.status.statusCode, result.status.statusMessage ?: "play call failed")
                    )
                }
            }
        }
    }

    /**
     * Loads the given asset with its metadata on the receiver; [load] is not supported while casting.
     */
    fun loadMedia(castAsset: CastAsset, mediaMetadata: MediaMetadata) {
        // The request, including the asset serialized as custom data, is built on the caller's
        // thread before the coroutine is launched.
        val loadRequestData = buildLoadRequest(castAsset, mediaMetadata)
        scope.launch {
            remoteMediaClient?.load(loadRequestData)?.setResultCallback { result ->
                if (result.status.isSuccess) {
                    // On success the adapter becomes ready, sends event 101 and then rebuilds the
                    // track snapshot from the newly loaded media; a failure is only logged and
                    // does not reach onError.
                    ready = true
                    listener.onPlayerEvent(101)
                    refreshAvailableTracks()
                } else {
                    logMediaChannelError(result)
                }
            }
        }
    }

    override fun load() {
        // Always throws IllegalStateException, so callers must go through loadMedia.
        error("Should use [loadMedia] function instead")
    }

    override fun seekTo(position: Long, seekPreference: SeekPreference?) {
        // Any seek preference is ignored during casting apart from this warning.
        if (seekPreference != null) {
            logger.warn { getSeekPreferenceMessage() }
        }
        // RESUME_STATE_PLAY makes the receiver play after the seek even when it was paused before.
        val seekOptions = MediaSeekOptions.Builder()
            .setPosition(position)
            .setResumeState(MediaSeekOptions.RESUME_STATE_PLAY)
            .build()
        seekWithOptions(seekOptions)
    }

    override fun getVideoLayout(): FrameLayout? {
        return videoLayout
    }

    override fun isPlayingAd(): Boolean {
        // Returns false when the read cannot be done on the main thread in time.
        return runOnMainThread(false, "isPlayingAd") {
            isPlayingAdFromClient()
        }
    }

    override fun isLive(): Boolean {
        return runOnMainThread(false, "isLive") {
            isLiveFromClient()
        }
    }

    /**
     * Returns 0F on timeout; getVolumeFromClient also reports 0F when muted or when there is no
     * status.
     */
    override fun getAudioVolume(): Float {
        return runOnMainThread(0F, "getAudioVolume") {
            getVolumeFromClient()
        }
    }

    override fun getActiveTrack(type: PlayerTrack.Type): PlayerTrack? {
        refreshAvailableTracks()
        // With no client, status or active id array the method returns PlayerTrack.none() instead
        // of unknown().
        val activeIds = remoteMediaClient?.mediaStatus?.activeTrackIds
            ?: return PlayerTrack.none()
        // Track ids are numeric strings made by toVariantInfo, so toLong parses them; for active
        // ids [2, 5], an AUDIO track with id "5" is returned and the first match in snapshot order
        // wins.
        availableTracks.forEach { track ->
            if (activeIds.contains(track.id.toLong()) && track.type == type) {
                logger.info { "Active track: $track" }
                return track
            }
        }
        logger.error { "Cannot get active variant information from receiver." }
        return PlayerTrack.unknown()
    }

    override fun setAudioVolume(volume: Float) {
        scope.launch {
            when (volume) {
                // Exactly 0F mutes the stream instead of sending volume 0; other values unmute the
                // stream and are sent as stream volume.
                0.0F -> {
                    remoteMediaClient?.setStreamMute(true)
                }

                else -> {
                    // The when block's value is its last call, so only the setStreamVolume result
                    // gets the error callback; the unmute result is not checked.
                    remoteMediaClient?.setStreamMute(false)
                    remoteMediaClient?.setStreamVolume(volume.toDouble())
                }
            }?.setResultCallback { result ->
                if (!result.status.isSuccess) {
                    logMediaChannelError(result)
                    listener.onError(
                        PlayerError.create(
                            result.status.statusCode,
                            result.status.statusMessage ?: "setAudioVolume call failed"
                        )
                    )
                }
            }
        }
    }

    override fun isPlaying(): Boolean {
        // False when there is no client.
        return remoteMediaClient?.isPlaying == true
    }

    override fun seekForward() {
        scope.launch {
            // Uses the client's approximate position; for position 50000, increment 10000 and
            // duration 55000 the target 60000 exceeds the duration, so no seek is sent.
            remoteMediaClient?.let { rmc ->
                val seekIncrementMs = playerConfig.seekForwardIncrementMs
                    ?: return@launch
                val newPosition = rmc.approximateStreamPosition + seekIncrementMs
                if (newPosition <= rmc.streamDuration) {
                    val seekOptions = MediaSeekOptions.Builder()
                        .setPosition(newPosition)
                        .setResumeState(MediaSeekOptions.RESUME_STATE_PLAY)
                        .build()
                    seekWithOptions(seekOptions)
                }
            }
        }
    }

    override fun seekBackward() {
        scope.launch {
            remoteMediaClient?.let { rmc ->
                val seekIncrementMs = playerConfig.seekBackwardIncrementMs
                    ?: return@launch
                // There is no clamping: position 3000 with increment 5000 gives -2000, which is
                // below 0, so no seek is sent.
                val newPosition = rmc.approximateStreamPosition - seekIncrementMs
                if (newPosition >= 0) {
                    val seekOptions = MediaSeekOptions.Builder()
                        .setPosition(newPosition)
                        .setResumeState(MediaSeekOptions.RESUME_STATE_PLAY)
                        .build()
                    seekWithOptions(seekOptions)
                }
            }
        }
    }

    override fun getPlaybackStats(): PlaybackStats {
        TODO("Not yet implemented")
    }

    override fun pause() {
        scope.launch {
            remoteMediaClient?.pause()?.setResultCallback { result ->
                if (!result.status.isSuccess) {
                    logMediaChannelError(result)
                    listener.onError(
                        PlayerError.create(result.status.statusCode, result.status.statusMessage ?: "pause call failed")
                    )
                }
            }
        }
    }

    override fun seekToLive() {
        // setIsSeekToInfinite asks the receiver to seek to the live edge instead of a fixed
        // position.
        val seekOptions = MediaSeekOptions.Builder()
            .setIsSeekToInfinite(true)
            .setResumeState(MediaSeekOptions.RESUME_STATE_PLAY).build()
        seekWithOptions(seekOptions)
    }

    override fun stop() {
        // After stop completes, with any status, a fresh status is requested; event 101 or the
        // error depends on that status request, not on stop itself, and logMediaChannelError only
        // logs when it failed.
        scope.launch(Dispatchers.Main.immediate) {
            remoteMediaClient?.let { client ->
                client.stop().addStatusListener { _ ->
                    client.requestStatus().setResultCallback { result ->
                        logMediaChannelError(result)
                        if (result.status.isSuccess) {
                            listener.onPlayerEvent(101)
                        } else {
                            listener.onError(
                                PlayerError.create(
                                    result.status.statusCode,
                                    result.status.statusMessage ?: "stop call failed"
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    override fun getPlayerInstance(): Any? {
        // Exposes the cached client, which is null before init runs and after release.
        return remoteMediaClient
    }

    override fun getOverlayLayout(): FrameLayout? {
        return overlayLayout
    }

    /**
     * Replaces the active tracks of one type while keeping those of other types:
     * PlayerTrack.none() clears the type, a non-blank id matches by id, otherwise tracks are
     * matched by language. For active {1 video, 2 English audio, 7 text} and an AUDIO request for
     * French track 3, audio ids are removed and {1, 7, 3} is sent.
     */
    override fun setPreferredTrack(type: PlayerTrack.Type, variantInfo: PlayerTrack) {
        refreshAvailableTracks()

        val client = remoteMediaClient ?: run {
            logger.error { getPreferredTrackUnavailableMessage() }
            return
        }

        // Uses equals against PlayerTrack.none(), so only a value equal to it counts as a reset.
        val isResetVariant = variantInfo == PlayerTrack.none()
        val targetTracks = when {
            isResetVariant -> emptyList()
            variantInfo.id.isNotBlank() -> availableTracks.filter {
                it.type == type && it.id == variantInfo.id
            }

            else -> availableTracks.filter {
                it.type == type && it.language == variantInfo.language
            }
        }

        if (!isResetVariant && targetTracks.isEmpty()) {
            logger.error { getPreferredTrackNotFoundMessage(type, variantInfo) }
            return
        }

        // Starts from a mutable copy of the receiver's active ids, or an empty set when the status
        // or the ids are missing.
        val currentActive = client.mediaStatus?.activeTrackIds?.toMutableSet() ?: mutableSetOf()
        val trackIdsToDeselect = availableTracks.filter { it.type == type }
            .mapNotNull { it.id.toLongOrNull() }
            .toSet()
        currentActive.removeAll(trackIdsToDeselect)

        val trackIdsToSelect = targetTracks.mapNotNull { it.id.toLongOrNull() }
        // Ids that do not parse as Long are dropped; if matching tracks exist but none has a
        // numeric id, nothing is sent.
        if (targetTracks.isNotEmpty() && trackIdsToSelect.isEmpty()) {
            logger.error { getUnmatchedTrackIdsMessage(targetTracks) }
            return
        }

        currentActive.addAll(trackIdsToSelect)

        client.setActiveMediaTracks(currentActive.toLongArray())
            .setResultCallback(object : ResultCallback<RemoteMediaClient.MediaChannelResult> {
                override fun onResult(result: RemoteMediaClient.MediaChannelResult) {
                    if (!result.status.isSuccess) {
                        logger.error {
                            "variant=$variantInfo, requestedTrackIds=$trackIdsToSelect, activeTrackIds=$currentActive"
                        }
                    } else {
                        // Updated only on success; the first target track becomes active, or
                        // none() after a reset, and the listener is told.
                        activeVariant = targetTracks.firstOrNull()
                            ?: PlayerTrack.none()
                        listener.onActiveVariantChanged(activeVariant!!)
                        logger.info { "Track set to: $activeVariant" }
                    }
                }
            })
    }

    override fun getMediaTracks(): List<*>? {
        return mediaTracks
    }

    fun getContentUrl(): String {
        // Returns an empty string when there is no client or media info.
        return remoteMediaClient?.mediaInfo?.contentUrl ?: ""
    }

    override fun getCurrentQueueItem(): MediaQueueItem? {
        return remoteMediaClient?.currentItem
    }

    /**
     * Jumps only when a preloaded item id is known and a client exists, since a null client makes
     * queueJumpToItem null; every other case falls through to the log.
     */
    override fun jumpToNextItem() {
        preloadedItemId?.let { itemId ->
            logger.debug { getJumpingMessage() }
            if (remoteMediaClient?.queueJumpToItem(itemId, null) != null) {
                return
            }
        }
        logger.debug { getNoPreloadedContentMessage() }
    }

    fun getApproximateLiveSeekableRangeEndMs(): Long {
        // Returns -1L on timeout, and getLiveSeekableRangeEnd gives -1L when there is no client or
        // value.
        return runOnMainThread(-1L, "getApproximateLiveSeekableRangeEndMs") {
            getLiveSeekableRangeEnd()
        }
    }

    private fun getLiveSeekableRangeEnd(): Long {
        return getRemoteMediaClient()?.approximateLiveSeekableRangeEnd ?: -1L
    }

    /**
     * Mute takes priority and reads as 0F; otherwise the status stream volume, or 0F without a
     * status.
     */
    private fun getVolumeFromClient(): Float {
        return when {
            getRemoteMediaClient()?.mediaStatus?.isMute == true -> 0F
            getRemoteMediaClient()?.mediaStatus != null -> getRemoteMediaClient()?.mediaStatus?.streamVolume?.toFloat()
                ?: 0F

            else -> 0F
        }
    }

    /**
     * Fills the cache from the session when it is empty; the getters call this from within
     * runOnMainThread blocks.
     */
    private fun getRemoteMediaClient(): RemoteMediaClient? {
        if (remoteMediaClient == null) {
            remoteMediaClient = castSession.remoteMediaClient
        }
        return remoteMediaClient
    }

    private fun getPlaybackRateFromClient(): Float {
        return getRemoteMediaClient()?.mediaStatus?.playbackRate?.toFloat()
            ?: -1F
    }

    private fun isLiveFromClient(): Boolean {
        return getRemoteMediaClient()?.isLiveStream == true
    }

    private fun isPlayingAdFromClient(): Boolean {
        return getRemoteMediaClient()?.isPlayingAd == true
    }

    private fun getJumpingMessage() = "Jumping to next item"

    private fun getNoPreloadedContentMessage() =
        "Unable to jump to next item as no content is pre-loaded"

    /**
     * Returns early on a null result, a null status or success, so callers may pass any result and
     * only failures are logged.
     */
    private fun logMediaChannelError(result: RemoteMediaClient.MediaChannelResult?) {
        if (result == null || result.status == null || result.status.isSuccess) return
        val statusCode = result.status.statusCode
        val statusMessage = result.status.statusMessage
        logger.verbose { getStatusCodeMessage(statusCode, statusMessage) }
    }

    private fun getStatusCodeMessage(statusCode: Int, statusMessage: String?): String {
        return "Status code: $statusCode, Message: $statusMessage"
    }

    // Runs the block on the main thread and waits up to 5 seconds for its result; returns the fallback if posting fails.
    private fun <T> runOnMainThread(
        fallback: T,
        operationName: String,
        block: () -> T,
    ): T {
        // A caller already on the main thread runs the block directly, since waiting there for a
        // posted task would block the looper that has to run it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return block()
        }

        // Written on the main thread and read here after the latch; the latch orders the write
        // before the read.
        var result: T = fallback
        val latch = CountDownLatch(1)
        val posted = Handler(Looper.getMainLooper()).post {
            runAndCountDown(
                setter = { result = it },
                block = block,
                latch = latch,
            )
        }
        if (!posted) {
            logger.warn { "Unable to post $operationName read to main thread." }
            return fallback
        }

        // An interrupt restores the thread's interrupt flag and is treated like a timeout.
        val completed = try {
            latch.await(5L, TimeUnit.SECONDS)
        } catch (_: InterruptedException) {
            Thread.currentThread().interrupt()
            logger.warn { "Interrupted while waiting for $operationName on main thread." }
            false
        }
        // On timeout or interrupt the fallback is returned unless the block has already finished;
        // a block that finishes later still runs, but its result is discarded.
        if (!completed) {
            logger.warn {
                "Timed out waiting for $operationName on main thread after 5 seconds."
            }
        }
        return result
    }

    private fun <T> runAndCountDown(
        setter: (T) -> Unit,
        block: () -> T,
        latch: CountDownLatch,
    ) {
        // countDown sits in finally so a throwing block still releases the waiter at once; the
        // exception itself propagates on the main thread and result keeps the fallback.
        try {
            setter(block())
        } finally {
            latch.countDown()
        }
    }

    private fun reportLiveProgress(progressMs: Long, durationMs: Long) {
        val client = remoteMediaClient
        // A non-negative duration, or no client, passes through; a negative duration is replaced
        // by the live seekable range width when that is positive, e.g. duration -1 with range
        // 100000..400000 gives 300000. Event 104 carries progress, duration and wall-clock time.
        val contentDurationMs = if (client == null || durationMs >= 0L) {
            durationMs
        } else {
            val liveSeekableDuration =
                client.approximateLiveSeekableRangeEnd - client.approximateLiveSeekableRangeStart
            if (liveSeekableDuration > 0L) liveSeekableDuration else durationMs
        }
        listener.onPlayerEvent(
            104,
            progressMs,
            contentDurationMs,
            System.currentTimeMillis(),
        )
    }

    private fun seekWithOptions(seekOptions: MediaSeekOptions) {
        // Every seek path goes through here on Main.immediate; event 108 is sent only on success.
        scope.launch(Dispatchers.Main.immediate) {
            val seekResult = remoteMediaClient?.seek(seekOptions)
            seekResult?.setResultCallback { mediaChannelResult ->
                if (mediaChannelResult.status.isSuccess) {
                    listener.onPlayerEvent(108)
                } else {
                    logMediaChannelError(mediaChannelResult)
                    listener.onError(
                        PlayerError.create(
                            mediaChannelResult.status.statusCode,
                            mediaChannelResult.status.statusMessage ?: "seek call failed"
                        )
                    )
                }
            }
        }
    }

    private fun getSeekPreferenceMessage(): String =
        "Setting SeekPreference is not applicable during casting."

    private fun getPreferredTrackUnavailableMessage(): String =
        "Unable to set preferred track. RemoteMediaClient is not available."

    private fun getPreferredTrackNotFoundMessage(
        type: PlayerTrack.Type,
        variantInfo: PlayerTrack,
    ): String =
        "Given Preferred Track not found for type=$type, variant=$variantInfo"

    private fun getUnmatchedTrackIdsMessage(targetTracks: List<PlayerTrack>): String =
        "Unable to set preferred track. Matching tracks do not contain Cast track ids: $targetTracks"

    private fun refreshAvailableTracks() {
        // Rebuilt from scratch on each call; any null link in the status chain leaves an empty
        // array.
        availableTracks = buildList {
            remoteMediaClient?.mediaStatus?.mediaInfo?.mediaTracks?.forEach { track ->
                add(toVariantInfo(track))
            }
        }.toTypedArray()
    }

    private fun buildLoadRequest(castAsset: CastAsset, mediaMetadata: MediaMetadata): MediaLoadRequestData {
        val mediaInfo = buildMediaInfo(castAsset, mediaMetadata)
        return MediaLoadRequestData.Builder().apply {
            setMediaInfo(mediaInfo)
            // No queue data is sent, so the load replaces playback with this single item and
            // starts it automatically.
            setQueueData(null)
            setAutoplay(true)
            val startTime = castAsset.platformAsset.initialPlaybackPositionMs
            // A start position of -1 or less leaves the receiver's default start; 0 or more is
            // sent as the start time.
            if (startTime > -1L) {
                setCurrentTime(startTime)
            }
        }.build()
    }

    private fun buildMediaInfo(
        castAsset: CastAsset,
        mediaMetadata: MediaMetadata,
        tracks: List<MediaTrack>? = null,
    ): MediaInfo {
        // Serializes the wrapper with a new Moshi instance on each call and parses the JSON into
        // the custom data object, with the asset nested under the castAsset key.
        val wrapper = CastAssetWrapper(castAsset)
        val jsonAdapter: JsonAdapter<CastAssetWrapper> =
            Moshi.Builder().build().adapter(CastAssetWrapper::class.java)
        val customData = JSONObject(jsonAdapter.toJson(wrapper))
        logger.debug { "Custom Data attached to cast asset: $customData" }
        logger.debug { getMetadataLogMessage(mediaMetadata) }
        // The asset's mediaID is used as the content id of the MediaInfo.
        val builder = MediaInfo.Builder(castAsset.platformAsset.mediaID)
            .setCustomData(customData)
            .setMetadata(mediaMetadata)
        // buildLoadRequest does not pass tracks, so in that path no media tracks are set on the
        // MediaInfo.
        if (tracks != null) {
            builder.setMediaTracks(tracks)
        }
        return builder.build()
    }

    private fun getMetadataLogMessage(metadata: MediaMetadata): String {
        return "MediaMetadata attached to cast asset: $metadata"
    }

    private fun toVariantInfo(track: MediaTrack): PlayerTrack {
        // Only the Cast roles "description" and "main" are mapped; any other role string is
        // dropped.
        val rolesList = buildList {
            track.roles?.forEach {
                when (it) {
                    "description" -> add(TrackRole.DESCRIBES_VIDEO)
                    "main" -> add(TrackRole.MAIN)
                }
            }
        }

        // The id is the Cast track id written as a decimal string, which getActiveTrack and
        // setPreferredTrack parse back to Long; a null content type or language becomes an empty
        // string.
        return PlayerTrack.Builder()
            .id(track.id.toString())
            .roles(rolesList)
            .type(track.type.toTrackVariantType())
            .contentType(track.contentType ?: "")
            .language(track.language ?: "")
            .build()
    }

    /**
     * Any Cast track type other than video, audio or text maps to UNKNOWN.
     */
    private fun Int.toTrackVariantType(): PlayerTrack.Type {
        return when (this) {
            MediaTrack.TYPE_VIDEO -> PlayerTrack.Type.VIDEO
            MediaTrack.TYPE_AUDIO -> PlayerTrack.Type.AUDIO
            MediaTrack.TYPE_TEXT -> PlayerTrack.Type.TEXT
            else -> PlayerTrack.Type.UNKNOWN
        }
    }

    /**
     * Event codes passed as the type argument of onRemoteMediaEvent from onStatusUpdated.
     */
    companion object {
        const val CAST_EV_STARTED = 1
        const val CAST_EV_PAUSED = 2
        const val CAST_EV_ENDED = 3
        const val CAST_EV_IDLE = 4
        const val CAST_EV_BUFFERING_START = 5
        const val CAST_EV_BUFFERING_END = 6
        const val CAST_EV_LOADING = 7
        const val CAST_EV_UNKNOWN_EVENT = 8
    }

    /**
     * Adds the Cast-specific callbacks to the general player listener: preload changes, mapped
     * receiver states and track changes.
     */
    interface PlayerListener : Player.Listener {

        fun onContentPreload(mediaQueueItem: MediaQueueItem?)

        /**
         * The adapter always passes -1 for position, duration and local time and relies on the
         * defaults for reason and metaType.
         */
        fun onRemoteMediaEvent(
            type: Int,
            position: Long = -1L,
            duration: Long = -1L,
            localTime: Long = -1L,
            reason: String = "",
            metaType: String = ""
        )

        fun onActiveVariantChanged(activeVariant: PlayerTrack)
    }

    /**
     * Wraps the asset so that Moshi's generated adapter writes it under one castAsset field in the
     * load request's custom data.
     */
    @JsonClass(generateAdapter = true)
    internal data class CastAssetWrapper(val castAsset: CastAsset)

}
