/*
 * Connects an ExoPlayer instance to the analytics PlayerAdapter, so that player callbacks become
 * view events: start, join, pause, resume, buffer, seek, stop and error. The adapter registers
 * itself on the player during construction. State changes, play-when-ready changes and position
 * discontinuities are turned into those events, and several of them go to the ad adapter while an
 * ad break is active. Every query to the player goes through runOnPlayerThreadSync, which returns
 * null on failure. Analytics callbacks collect codec, byte, bitrate and dropped-frame values,
 * which reset clears after each stop. A polling join timer and an optional buffer-skip window
 * share flags with the state handlers.
 */
package com.npaw.media3.exoplayer

import android.content.Context
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaLibraryInfo
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.upstream.BandwidthMeter
import com.npaw.analytics.utils.Log.analytics
import com.npaw.analytics.video.player.PlayerAdapter
import com.npaw.analytics.video.player.PlayerInfo
import com.npaw.analytics.video.player.media3.handleMedia3PlayerError
import com.npaw.core.util.StringUtil
import com.npaw.core.util.Timer
import com.npaw.core.util.thread.TaskUtil
import com.npaw.shared.extensions.Log
import java.lang.reflect.Modifier
import java.util.TimerTask
import java.util.concurrent.Callable

/**
 * Construction registers the adapter on the player straight away through init, so an instance
 * receives callbacks as soon as it exists.
 */
@Suppress("unused")
open class Media3ExoPlayerAdapter(context: Context?, player: ExoPlayer?) :
    PlayerAdapter<ExoPlayer>(player, null), PlayerInfo, Player.Listener, AnalyticsListener {

    /**
     * Null until the first join-timer tick records a baseline playhead. reset and every
     * non-removal discontinuity clear it, so join detection starts again.
     */
    internal var startPlayhead: Double? = null

    /**
     * Running sum from onDroppedVideoFrames. getDroppedFrames reports it only when it is above
     * zero.
     */
    private var droppedFrames = 0
    /**
     * Last positive bitrate seen by getBitrate, kept so that a moment with no format still reports
     * the previous value.
     */
    private var lastBitrate: Long? = null
    /**
     * Latest value from onBandwidthEstimate. getThroughput uses it only when no bandwidthMeter is
     * set.
     */
    var bitrateEstimate: Long = 0
        private set
    /**
     * Set by the input-format callbacks. Until reset, these take precedence over the base class
     * codecs.
     */
    private var _videoCodec: String? = null
    private var _audioCodec: String? = null

    /**
     * Captured at each fireStart. onPositionDiscontinuity compares the current index with it to
     * detect a move to another item.
     */
    private var currentWindowIndex: Int = 0
    /**
     * Sum of totalBytesLoaded over every bandwidth estimate since the last reset.
     */
    var totalBytesAccumulated: Long = 0
        private set
    /**
     * Position in milliseconds, updated only while no ad plays. reset leaves it alone; only
     * resetPlayhead clears it.
     */
    var lastPosition: Long = 0

    /**
     * Both flags are set only by enableLegacyBufferBehaviour and are never cleared in this class.
     */
    private var legacyBufferBehaviour = false
    private var fireRelatedEventBufferBehaviour = false
    /**
     * Volatile because the skip-window timer thread clears it while the player-thread state
     * handler reads and clears it.
     */
    @Volatile
    internal var skipNextBuffer = false
    @Volatile
    private var skipNextBufferTimer: java.util.Timer? = null
    /**
     * Name of the event that replaces a skipped buffer begin. It is cleared once fired or when the
     * skip window expires.
     */
    @Volatile
    internal var lastRelevantEvent: String? = null
    /**
     * When set, getThroughput returns this meter's value ahead of bitrateEstimate.
     */
    var bandwidthMeter: BandwidthMeter? = null
    /**
     * When true, every media item transition fires a start.
     */
    var autoPlayOnTransition = false

    /**
     * Built by initJoinTimer and started by the first fireStart and by discontinuities.
     * joinAndStopTimer stops it.
     */
    private var joinTimer: Timer? = null
    /**
     * One-shot flag: onPlayerError sets it so the next IDLE state does not fire a stop, and
     * stateChangedIdle consumes it.
     */
    private var skipStateChangedIdle = false

    /**
     * While true, removal discontinuities never stop the view, whatever the one-shot flag says.
     */
    var ignoreMediaItemRemovals = false
        set(value) {
            // Also reset ignoreNextMediaItemRemoval when disabled
            if (value == false) ignoreNextMediaItemRemoval = value
            field = value
        }
    /**
     * One-shot: the next removal discontinuity skips its stop and clears this flag. It matters
     * only while ignoreMediaItemRemovals is false.
     */
    var ignoreNextMediaItemRemoval = false

    init {
        // Attaches the listeners and creates the join timer during construction.
        registerListeners()
    }

    /**
     * Legacy buffer behaviour:
     * Makes the next buffer event get skipped if a
     * discontinuity/audioEnable event was fired recently.
     * Don't enable this unless buffer events are not being correctly filtered
     * because remember these events can get skipped!
     *
     * @param [fireRelatedEvent] if true, a skipped buffer begin is replaced by an event
     * named after the reason it was skipped
     */
    fun enableLegacyBufferBehaviour(fireRelatedEvent: Boolean = false) {
        // This class offers no way to turn the mode off again.
        legacyBufferBehaviour = true
        fireRelatedEventBufferBehaviour = fireRelatedEvent
    }

    /**
     * Destroys any previous timer first so that two polling timers never run at once. The new
     * timer is created here but not started.
     */
    private fun initJoinTimer() {
        joinTimer?.destroy()
        joinTimer = Timer(object : Timer.TimerEventListener {
            fun onJoin() {
                runOnPlayerThreadSync {
                    // During an ad break, ticks do nothing but the timer keeps polling.
                    if (this@Media3ExoPlayerAdapter.getVideoAdapter()?.getFlagsState()
                            ?.isAdBreakStarted() == true
                    ) {
                        return@runOnPlayerThreadSync
                    }

                    // The first tick only stores a baseline. A later tick fires join once the
                    // playhead has moved past it, for example a baseline of 12.0 followed by
                    // 12.02.
                    if (startPlayhead == null) {
                        // Setup playhead so we can check in the future if the time
                        // has been modified.
                        startPlayhead = getPlayhead()
                    } else {
                        startPlayhead?.let { prePlayerhead ->
                            getPlayhead()?.let {
                                if (it > prePlayerhead) joinAndStopTimer()
                            }
                            // For live content getPlayhead returns -1.0 on every tick, and -1.0 >
                            // -1.0 is false, so this branch joins when b() equals STATE_READY.
                            if (isLive() || getVideoAdapter()?.isLive() == true) {
                                if (b() == Player.STATE_READY) {
                                    joinAndStopTimer()
                                }
                            }
                        }
                    }
                }
            }

            override fun onTimerEvent(delta: Long) {
                onJoin()
            }
        }, 20)
    }

    /**
     * Join fires at most once per view, only when started and not yet joined. The timer stops in
     * both branches, so polling ends either way.
     */
    internal fun joinAndStopTimer() {
        if (flags.isStarted().get() && !flags.isJoined().get()) {
            fireJoin()
            Log.analytics.debug("Detected join time at playhead: ${getPlayhead()}")
            joinTimer?.stop()
        } else {
            joinTimer?.stop()
        }
    }

    /**
     * Fires a stop with an unknown playhead, unless custom ad management is enabled.
     */
    private fun onDiscontinuityStop() {
        if (!isCustomAdManagementEnabled) {
            // fireStop fills only absent keys, so this "-1" playhead is kept while bitrate, bytes
            // and dropped frames are still added.
            fireStop(mutableMapOf("playhead" to "-1"))
        }
    }

    /**
     * Runs after every stop. lastPosition and currentWindowIndex are left untouched.
     */
    private fun reset() {
        startPlayhead = null
        lastBitrate = null
        droppedFrames = 0
        totalBytesAccumulated = 0
        bitrateEstimate = 0
        _videoCodec = null
        _audioCodec = null
    }

    // Runs the block on the player's thread; returns null if there is no player or the call fails
    private inline fun <T> runOnPlayerThreadSync(crossinline block: ExoPlayer.() -> T): T? {
        val exoPlayer = getPlayer() ?: return null

        // Any throwable, including one thrown by the block, is logged and becomes null. Callers
        // therefore handle a failed call like a missing player: getPlayRate falls back to 1.0 and
        // isLive to false.
        return try {
            TaskUtil.runSyncIn(exoPlayer.Y0(), Callable { exoPlayer.block() })
        } catch (e: Throwable) {
            Log.analytics.error("[${getAdapterId()} - media3] runOnPlayerThreadSync failed: $e")
            null
        }
    }

    /**
     * Both skip helpers do nothing unless legacy mode is on. The event name is set after the
     * window opens, so a buffer inside the window fires that name instead.
     */
    private fun skipBufferDueToAudio() {
        if (legacyBufferBehaviour) {
            legacySkipNextBufferInsideTimePeriod()
            if (fireRelatedEventBufferBehaviour) lastRelevantEvent = "skipBufferDueToAudio"
        }
    }

    private fun skipBufferDueToDiscontinuity() {
        if (legacyBufferBehaviour) {
            legacySkipNextBufferInsideTimePeriod()
            if (fireRelatedEventBufferBehaviour) lastRelevantEvent =
                "skipBufferDueToDiscontinuity"
        }
    }

    /**
     * A READY state closes join, seek and buffer, in that order.
     */
    private fun stateChangedReady() {
        fireJoin()
        fireSeekEnd()
        fireBufferEnd()
    }

    /**
     * Subclasses may override this to attach differently. removeListenersFromPlayer must detach
     * whatever this attaches.
     */
    protected open fun addListenersToPlayer() {
        runOnPlayerThreadSync {
            v0(this@Media3ExoPlayerAdapter)
            a1(this@Media3ExoPlayerAdapter)
        }
    }

    /**
     * During an ad break, buffer begin goes to the ad adapter instead of the content view.
     */
    override fun fireBufferBegin(convertFromSeek: Boolean?, params: MutableMap<String, String>?) {
        Log.analytics.verbose("[${getAdapterId()} - media3] fireBufferBegin: isAdBreakStarted - ${getVideoAdapter()?.getFlagsState()?.isAdBreakStarted()}, convertFromSeek - $convertFromSeek")
        if (getVideoAdapter()?.getFlagsState()?.isAdBreakStarted() == true) {
            getVideoAdapter()?.getAdAdapter()?.fireBufferBegin(convertFromSeek, params)
        } else {
            super.fireBufferBegin(convertFromSeek, params)
        }
    }

    override fun fireBufferEnd(params: MutableMap<String, String>?) {
        Log.analytics.verbose("[${getAdapterId()} - media3] fireBufferEnd: isAdBreakStarted - ${getVideoAdapter()?.getFlagsState()?.isAdBreakStarted()}")

        // Redirected only when this adapter is not buffering itself, so a buffer begun on content
        // before the break still ends on content.
        if (getVideoAdapter()?.getFlagsState()?.isAdBreakStarted() == true && !getFlagsState().isBuffering()) {
            getVideoAdapter()?.getAdAdapter()?.fireBufferEnd(params)
        } else {
            super.fireBufferEnd(params)
        }
    }

    override fun fireError(params: Map<String, String>?) {
        Log.analytics.verbose("[${getAdapterId()} - media3] fireError: isAdBreakStarted - ${getVideoAdapter()?.getFlagsState()?.isAdBreakStarted()}")
        if (getVideoAdapter()?.getFlagsState()?.isAdBreakStarted() == true) {
            getVideoAdapter()?.getAdAdapter()?.fireError(params)
        } else {
            super.fireError(params)
        }
    }

    override fun firePause(params: MutableMap<String, String>?) {
        // Goes to the ad adapter only if this adapter's paused flag is already set during an ad
        // break; otherwise the base class handles the pause.
        if (flags.isPaused().get() && getVideoAdapter()?.getFlagsState()?.isAdBreakStarted() == true) {
            getVideoAdapter()?.getAdAdapter()?.firePause(params)
        } else {
            super.firePause(params)
        }
    }

    override fun fireResume(params: MutableMap<String, String>?) {
        // Resume goes to the ad adapter only while it is in an ad break and that adapter reports
        // itself paused.
        if (getVideoAdapter()?.getFlagsState()?.isAdBreakStarted() == true && getVideoAdapter()?.getAdAdapter()?.getFlagsState()?.isPaused() == true) {
            getVideoAdapter()?.getAdAdapter()?.fireResume(params)
        } else {
            super.fireResume(params)
        }
    }

    override fun fireStart(params: MutableMap<String, String>?) {
        Log.analytics.verbose("[${getAdapterId()} - media3] fireStart")
        // The index is refreshed even on repeated starts, so discontinuity checks compare against
        // the latest item.
        getCurrentWindowIndex()?.let { currentWindowIndex = it }

        // The join timer starts only for the first start of a view.
        if (!getFlagsState().isStarted()) {
            joinTimer?.start()
        }

        super.fireStart(params)
    }

    override fun fireStop(params: MutableMap<String, String>?) {
        Log.analytics.verbose("[${getAdapterId()} - media3] fireStop")
        (params ?: mutableMapOf()).apply {
            if (this["totalBytes"] == null) getTotalBytes()?.let { this["totalBytes"] = it.toString() }
            if (this["playhead"] == null) getPlayhead()?.let { this["playhead"] = it.toString() }
            if (this["bitrate"] == null) this["bitrate"] = getBitrate().toString()
            if (this["droppedFrames"] == null) getDroppedFrames()
                ?.let { this["droppedFrames"] = it.toString() }
        }.let {
            super.fireStop(it)
        }

        // Cleared after the stop so the next view begins with fresh counters and no join baseline.
        reset()
    }

    override fun fireStopAfterAdBreakStop() {
        super.fireStopAfterAdBreakStop()
    }

    override fun getAdResource(): String? = getResource()
    override fun getAdapterVersion(): String = "7.3.20"
    override fun getAudioCodec(): String? = _audioCodec ?: super.getAudioCodec()

    /**
     * Tries the video format's h, then its j. Only for audio-only media does it try the same two
     * fields on the audio format. For example, a video h of 0 and j of 800000 stores 800000, and a
     * later call with no format still returns 800000. If nothing positive has ever been seen, the
     * result is -1.
     */
    override fun getBitrate(): Long {
        var bitrate = runOnPlayerThreadSync {
            videoFormat?.let { videoFormat ->
                if (videoFormat.h > 0) {
                    videoFormat.h.toLong()
                } else {
                    if (videoFormat.j > 0) videoFormat.j.toLong() else null
                }
            }
        }

        if (bitrate == null) {
            if (isOnlyAudio()) {
                bitrate = runOnPlayerThreadSync {
                    val format = audioFormat
                    format?.let {
                        if (it.h > 0) return@runOnPlayerThreadSync it.h.toLong()
                    }

                    format?.let {
                        if (it.j > 0) return@runOnPlayerThreadSync it.j.toLong()
                    }

                    null
                }
            }
        }
        if (bitrate != null && bitrate > 0) lastBitrate = bitrate
        return lastBitrate ?: -1
    }

    open fun getCurrentWindowIndex(): Int? = runOnPlayerThreadSync { E0() }

    /**
     * A count of zero is reported as null.
     */
    override fun getDroppedFrames(): Int? = droppedFrames.takeIf { it > 0 }

    override fun getDuration(): Double? {
        // Converts milliseconds to seconds, e.g. 90500 becomes 90.5.
        val durationMs = runOnPlayerThreadSync { this.duration }
        // -9223372036854775807 marks an unset time
        return if (durationMs != null && durationMs != -9223372036854775807L) {
            durationMs / 1000.0
        } else {
            super.getDuration()
        }
    }

    override fun getFramesPerSecond(): Double? {
        return runOnPlayerThreadSync {
            (videoFormat?.z)?.toDouble()
        }
    }

    /**
     * Null unless the video adapter reports live content.
     */
    override fun getLatency(): Double? =
        getPlayer()?.takeIf { getVideoAdapter()?.isLive() == true }?.let {
            runOnPlayerThreadSync { e0().toDouble() }
        }

    override fun getPlayRate(): Double? {
        // While paused the rate is 0.0 whatever the player's speed. A failed player call yields
        // 1.0.
        if (flags.isPaused().get()) return 0.0

        return runOnPlayerThreadSync {
            playbackParameters.a.toDouble()
        } ?: 1.0
    }

    override fun getPlayerName(): String = "Media3ExoPlayer"

    /**
     * Reads the VERSION field by reflection. If that fails, it uses the first static final String
     * field whose value matches the pattern, such as "1.3.0" or "1.3.0-rc01". If both fail,
     * "1.0.0" stays.
     */
    override fun getPlayerVersion(): String {
        var version = "1.0.0"
        try {
            version = MediaLibraryInfo::class.java.getField("VERSION").get(null) as String
        } catch (e: Throwable) {
            // Fall back to a static final String field that looks like a version
            try {
                val versionRegex = Regex("\\d+\\.\\d+\\.\\d+(?:-[a-zA-Z0-9]+)?")
                val versionField = MediaLibraryInfo::class.java
                    .declaredFields
                    .firstOrNull { field ->
                        field.type == String::class.java &&
                            Modifier.isStatic(field.modifiers) &&
                            Modifier.isFinal(field.modifiers) &&
                            try {
                                // Needed to read non-public fields. A field that cannot be read is
                                // simply not matched.
                                field.isAccessible = true
                                (field.get(null) as? String)?.let { versionRegex.matches(it) } == true
                            } catch (e: Throwable) {
                                false
                            }
                    }
                versionField?.let { version = it.get(null) as String }
            } catch (e: Throwable) {
            }
        }
        return "Media3ExoPlayer-$version"
    }

    override fun getPlayhead(): Double? {
        // Live content always reports -1.0, which is what the join timer's live branch relies on.
        if (getVideoAdapter()?.isLive() == true) return -1.0

        runOnPlayerThreadSync {
            // While an ad plays the stored position is not updated, so the playhead keeps the last
            // content position. 61500 ms is returned as 61.5.
            if (!isExoPlayerPlayingAd()) this@Media3ExoPlayerAdapter.lastPosition = t()
        }
        return lastPosition / 1000.0
    }

    /**
     * Uses getBitrate when it is positive; when it is -1, falls back to the format's j value.
     */
    override fun getRendition(): String? = runOnPlayerThreadSync {
        videoFormat?.let {
            StringUtil.rendition(
                it.w,
                it.v,
                getBitrate().toDouble().takeIf { b -> b > 0 } ?: it.j.toDouble()
            )
        }
    }

    override fun getResource(): String? = runOnPlayerThreadSync {
        currentMediaItem?.localConfiguration?.uri?.toString()
    }

    /**
     * Order of preference: the meter's value, then a positive bitrateEstimate, then -1.
     */
    override fun getThroughput(): Long = bandwidthMeter?.f() ?: bitrateEstimate.takeIf { it > 0 } ?: -1

    override fun getTitle(): String? = runOnPlayerThreadSync {
        currentMediaItem?.mediaMetadata?.let {
            it.a?.toString()
        }
    }

    override fun getVideoCodec(): String? = _videoCodec ?: super.getVideoCodec()

    /**
     * Checks the base class ad flag first and only then asks the player.
     */
    open fun isExoPlayerPlayingAd(): Boolean {
        if (isPlayingAd()) return true
        return runOnPlayerThreadSync {
            this.i()
        } ?: false
    }

    override fun isLive(): Boolean {
        return runOnPlayerThreadSync {
            this.i1()
        } ?: false
    }

    /** Returns if the current playing media is only audio. */
    fun isOnlyAudio(): Boolean {
        // Scans every format of every current track group. Any video format makes the result
        // false. A single audio group gives true, and no tracks at all gives false.
        return runOnPlayerThreadSync {
            val res = this.currentTrackGroups
            var hasAudio = false
            var hasVideo = false
            for (i in 0 until res.length) {
                val trackGroup = res.get(i)
                for (j in 0 until trackGroup.length) {
                    val format = trackGroup.getFormat(j)
                    if (format.sampleMimeType?.contains("video") == true) {
                        hasVideo = true
                        continue
                    }
                    if (format.sampleMimeType?.contains("audio") == true) {
                        hasAudio = true
                    }
                }
            }
            hasAudio && !hasVideo
        } ?: false
    }

    /**
     * Each call replaces the previous timer, so the window restarts. With calls at 0 ms and 600
     * ms, buffers are skipped until 1600 ms. The timer thread is not a daemon.
     */
    fun legacySkipNextBufferInsideTimePeriod(period: Long = 1000L) {
        if (!legacyBufferBehaviour) return
        synchronized(this) {
            skipNextBufferTimer?.cancel()
            skipNextBufferTimer = null
            skipNextBuffer = true
            Log.analytics.debug("Skip Next Buffer inside TimePeriod: $period")
            val timer = java.util.Timer("skipNextBufferPeriodTask", false)
            skipNextBufferTimer = timer
            timer.schedule(object : TimerTask() {
                override fun run() {
                    timer.cancel()
                    synchronized(this@Media3ExoPlayerAdapter) {
                        // The identity check stops an older task that was already running from
                        // clearing a window opened by a newer call.
                        if (skipNextBufferTimer !== timer) return
                        skipNextBuffer = false
                        lastRelevantEvent = null
                        skipNextBufferTimer = null
                    }
                }
            }, period)
        }
    }

    override fun onAudioInputFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?
    ) {
        // Keeps the format's k value as the audio codec until reset.
        _audioCodec = format.k
    }

    override fun onBandwidthEstimate(
        eventTime: AnalyticsListener.EventTime,
        totalLoadTimeMs: Int,
        totalBytesLoaded: Long,
        bitrateEstimate: Long
    ) {
        // Bytes add up across callbacks, while the estimate keeps only its latest value.
        totalBytesAccumulated += totalBytesLoaded
        this.bitrateEstimate = bitrateEstimate
    }

    override fun onDroppedVideoFrames(
        eventTime: AnalyticsListener.EventTime,
        droppedFrames: Int,
        elapsedMs: Long
    ) {
        // Each callback's count is added to the running total.
        this.droppedFrames += droppedFrames
    }

    override fun onEvents(player: Player, events: Player.Events) {
        super.onEvents(player, events)
    }

    override fun onVideoInputFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?
    ) {
        _videoCodec = format.k
    }

    /**
     * Final, so subclasses cannot skip the order: base registration, then player listeners, then a
     * freshly built join timer.
     */
    final override fun registerListeners() {
        super.registerListeners()
        addListenersToPlayer()
        initJoinTimer()
    }

    /**
     * Must detach exactly what addListenersToPlayer attached.
     */
    protected open fun removeListenersFromPlayer() {
        runOnPlayerThreadSync {
            z0(this@Media3ExoPlayerAdapter)
            d(this@Media3ExoPlayerAdapter)
        }
    }

    /**
     * Only lastPosition is cleared here.
     */
    override fun resetPlayhead() {
        lastPosition = 0
    }

    /**
     * Buffering before start, outside ad flow and while q() is true, starts the view. Buffering in
     * ad flow or after start becomes a buffer begin. Inside a skip window it instead fires
     * lastRelevantEvent once, or nothing at all. Any other case fires nothing.
     */
    protected open fun stateChangedBuffering() {
        runOnPlayerThreadSync {
            val isBufferInitiatedByAdFlow = this@Media3ExoPlayerAdapter.isPlayingAd() || i()
            if (q()
                && !isBufferInitiatedByAdFlow
                && !getFlagsState().isStarted()
            ) {
                fireStart()
            } else if (isBufferInitiatedByAdFlow
                || !isBufferInitiatedByAdFlow && getFlagsState().isStarted()
            ) {
                if (skipNextBuffer) {
                    lastRelevantEvent?.let {
                        fireEvent(it)
                        lastRelevantEvent = null
                    }
                } else {
                    fireBufferBegin()
                }
            }
            // Cleared after every BUFFERING state, so a window skips at most one buffer.
            skipNextBuffer = false
        }
    }

    protected open fun stateChangedIdle() {
        // With custom ad management on, IDLE never stops the view. After an error, one IDLE state
        // is ignored.
        if (!skipStateChangedIdle && !isCustomAdManagementEnabled) fireStop()
        skipStateChangedIdle = false
    }

    /**
     * Detaches from the player before destroying the timer, so no callback restarts a timer that
     * is being torn down.
     */
    override fun unregisterListeners() {
        removeListenersFromPlayer()
        joinTimer?.destroy()
        joinTimer = null
        super.unregisterListeners()
    }

    override fun onEvents(player: Player, events: AnalyticsListener.Events) {
        // Only after join does an audio-enabled event open the legacy skip window.
        if (events.a(AnalyticsListener.EVENT_AUDIO_ENABLED) && getFlagsState().isJoined()) {
            Log.analytics.debug("onEvents: EVENT_AUDIO_ENABLED")
            skipBufferDueToAudio()
        }
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {
        super.onIsLoadingChanged(isLoading)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        super.onMediaItemTransition(mediaItem, reason)
        if (autoPlayOnTransition) {
            fireStart()
        }
    }

    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
        super.onMediaMetadataChanged(mediaMetadata)
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        super.onPlayWhenReadyChanged(playWhenReady, reason)

        val shouldDelegateToAdAdapter =
            getVideoAdapter()?.getOptions()?.getDelegateToAdAdapter() == true
        val isAdBreakStarted = getVideoAdapter()?.getFlagsState()?.isAdBreakStarted() == true

        // Ignored while the player plays an ad, or during an ad break without delegation.
        // Otherwise playing fires start before resume, so the first play opens the view.
        var ignoreEvent = isExoPlayerPlayingAd() || (isAdBreakStarted && !shouldDelegateToAdAdapter)
        if (!ignoreEvent) {
            if (playWhenReady) {
                fireStart()
                fireResume()
            } else firePause()
        }

        Log.analytics.debug("onPlayWhenReadyChanged: playWhenReady - $playWhenReady, reason - $reason")
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        val stateStr = when (playbackState) {
            Player.STATE_BUFFERING -> {
                stateChangedBuffering()
                "STATE_BUFFERING"
            }

            Player.STATE_ENDED -> {
                if (!isPlayingAd()) {
                    // With custom ad management and ads still pending, the stop goes through the
                    // ad-break path instead of stopping directly.
                    if (isCustomAdManagementEnabled && !allAdsCompleted()) {
                        Log.analytics.verbose("ad not playing... firing stop after ad break stop")
                        fireStopAfterAdBreakStop()
                    } else {
                        fireStop()
                    }
                } else {
                    Log.analytics.verbose("playing ad... ignoring fire stop...")
                }
                "STATE_ENDED"
            }

            Player.STATE_IDLE -> {
                stateChangedIdle()
                "STATE_IDLE"
            }

            Player.STATE_READY -> {
                stateChangedReady()
                "STATE_READY"
            }

            else -> "UNKNOWN $playbackState"
        }
        Log.analytics.debug("onPlaybackStateChanged() $stateStr")
    }

    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
        super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason)
    }

    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)
        handleMedia3PlayerError(error, error.a.toString(), error.errorCodeName)
        // Suppresses the stop that the following IDLE state would otherwise fire.
        skipStateChangedIdle = true

        Log.analytics.debug("onPlayerError: $error")
    }

    override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) {
        super.onPlaylistMetadataChanged(mediaMetadata)
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        super.onTimelineChanged(timeline, reason)
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        // A changed window index stops the old view first. On an automatic move to the next item,
        // this stop is followed by a start for the new item further down.
        if (getCurrentWindowIndex() != currentWindowIndex) onDiscontinuityStop()
        if (reason == Player.DISCONTINUITY_REASON_REMOVE && !ignoreMediaItemRemovals) {
            if (ignoreNextMediaItemRemoval) {
                ignoreNextMediaItemRemoval = false
            } else {
                onDiscontinuityStop()
            }
        }
        // Only seek discontinuities open a seek; READY later closes it.
        if (reason == Player.DISCONTINUITY_REASON_SEEK) fireSeekBegin()
        if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION && getVideoAdapter()?.getFlagsState()
                ?.isAdBreakStarted() == true
        ) skipBufferDueToDiscontinuity()

        // Every non-removal discontinuity outside an ad restarts the view and its join detection
        // from a new baseline.
        if (reason != Player.DISCONTINUITY_REASON_REMOVE && !isExoPlayerPlayingAd()) {
            fireStart()
            startPlayhead = null
            joinTimer?.start()
        }

        Log.analytics.debug("onPositionDiscontinuity(): reason - $reason")
    }

    /**
     * Same routing as the single-map overload, but carrying the error code, message, metadata and
     * exception.
     */
    override fun fireError(
        code: String?,
        msg: String?,
        errorMetadata: String?,
        exception: Exception?
    ) {
        Log.analytics.verbose("[${getAdapterId()} - media3] fireError: isAdBreakStarted - ${getVideoAdapter()?.getFlagsState()?.isAdBreakStarted()}, code: $code, msg: $msg")

        if (getVideoAdapter()?.getFlagsState()?.isAdBreakStarted() == true) {
            getVideoAdapter()?.getAdAdapter()?.fireError(code, msg, errorMetadata, exception)
        } else {
            super.fireError(code, msg, errorMetadata, exception)
        }
    }
}
