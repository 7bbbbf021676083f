// Stand-in for the vstb7 SDK's content player (the SDK runtime is not here). It decodes and renders nothing:
// load() reads the stream's manifest (DASH or HLS, through ExoPlayer's parsers; an MP4 is one video track) for
// its duration and tracks, and the player keeps state, position (advancing on the clock while playing, at the
// rate), queue, track selection and volume as the calls set them, telling its listeners on the main thread.
package player

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.FrameLayout
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser
import com.ixletor.vstb7.platform.model.DrmType
import com.ixletor.vstb7.platform.model.MediaType
import core.SdkConfiguration
import drm.DRMDelegate
import errors.Error
import errors.createError
import media.BufferingState
import media.ContentMetadata
import media.ContentSource
import media.MediaMetadata
import media.MediaType2
import media.PlayerState
import media.PlayerTrack
import media.PlaylistItem
import media.SeekingState
import media.StreamTimelineEvent
import media.StreamTimelineMetadata
import media.SuggestedAction
import media.TrackRole
import media.VideoAspect
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.max
import kotlin.math.min

/** The settings every player builder takes (the ad players' builders add theirs). */
open class PlayerBuilder {
    var mediaUrl: String? = null; private set
    var mediaType: MediaType = MediaType.DASH; private set
    var drmLicenseUrl: String = ""; private set
    var drmType: DrmType = DrmType.NONE; private set
    var repeatPlayback = false; private set
    var preferredSubtitleLanguage: String? = null; private set
    var preferredAudioLanguage: AudioLanguage? = null; private set
    var preferredMimeTypes: Array<String> = emptyArray(); private set
    var contentSource: ContentSource? = null; private set
    var metadata: Map<String, String> = emptyMap(); private set
    var seekIncrementMs = 10_000L; private set

    fun setMediaUrl(url: String) = apply { mediaUrl = url }
    fun setMediaType(type: MediaType) = apply { mediaType = type }
    fun setMediaType(type: MediaType2) = apply { mediaType = MediaType.valueOf(type.name) }
    fun setDrmLicenseUrl(url: String) = apply { drmLicenseUrl = url }
    fun setDrmType(type: DrmType) = apply { drmType = type }
    fun setRepeatPlayback(repeat: Boolean) = apply { repeatPlayback = repeat }
    fun setPreferredSubtitleLanguage(language: String) = apply { preferredSubtitleLanguage = language }
    fun setPreferredAudioLanguage(language: AudioLanguage) = apply { preferredAudioLanguage = language }
    fun setPreferredMimeTypes(types: Array<String>) = apply { preferredMimeTypes = types }
    fun setContentSource(source: ContentSource) = apply { contentSource = source }
    fun setMetadata(values: Map<String, String>) = apply { metadata = values }
    fun setSeekIncrementMs(ms: Long) = apply { seekIncrementMs = ms }

    open fun build(context: Context): AdPlayer = ContentPlayer(context, this)

    internal fun item() = PlaylistItem(requireNotNull(mediaUrl) { "mediaURL is required" },
        MediaType2.valueOf(mediaType.name), contentSource?.contentId ?: requireNotNull(mediaUrl), metadata)
}

open class ContentPlayer(context: Context, private val spec: PlayerBuilder) : AdPlayer {
    private val main = Handler(Looper.getMainLooper())
    private val stateListeners = CopyOnWriteArrayList<AdPlayer.PlayerStateListener>()
    private val auxListeners = CopyOnWriteArrayList<AdPlayer.AuxListener>()
    private val view = FrameLayout(context).apply { setBackgroundColor(Color.BLACK) }
    private val subtitles = View(context)
    private val subtitleSettings = SubtitleSettings()
    private val playbackSettings = PlaybackSettings()
    private val items = mutableListOf(spec.item())
    private var index = 0

    @Volatile private var state = PlayerState.IDLE
    private var buffering = BufferingState.NOT_BUFFERING
    private var seeking = SeekingState.NOT_SEEKING
    private var error: Error? = null
    private var playWhenReady = false
    private var basePositionMs = 0L
    private var playingSince = -1L
    private var rate = 1f
    private var volume = 1f
    private var aspect = VideoAspect.FIT
    private var drmDelegate: DRMDelegate? = null
    private var configuration: SdkConfiguration? = null
    private var mediaMetadata: MediaMetadata? = null
    private var content: ContentMetadata? = null
    private var tracks: List<PlayerTrack> = emptyList()
    private val selected = mutableMapOf<PlayerTrack.Type, PlayerTrack>()
    private val preferredMimes = mutableMapOf<PlayerTrack.Type, List<String>>()
    private var bitrates = 0..Int.MAX_VALUE
    private val timeline = mutableListOf<Pair<StreamTimelineEvent, SuggestedAction>>()

    override fun addStateListener(listener: AdPlayer.PlayerStateListener) { stateListeners += listener }
    override fun removeStateListener(listener: AdPlayer.PlayerStateListener?) { stateListeners -= listener }
    override fun addAuxListener(listener: AdPlayer.AuxListener) { auxListeners += listener }
    override fun removeAuxListener(listener: AdPlayer.AuxListener) { auxListeners -= listener }
    override fun state() = state
    override fun stateError() = error
    override fun stateExtras(): Map<String, Any?> = mapOf("positionMs" to position(), "durationMs" to (content?.durationMs ?: 0L),
        "playWhenReady" to playWhenReady, "drmType" to spec.drmType.name, "aspect" to aspect.name)
    override fun videoView(): View = view
    override fun subtitleLayout(): View = subtitles
    override fun subtitleSettings() = subtitleSettings
    override fun playbackSettings() = playbackSettings
    override fun setDrmDelegate(delegate: DRMDelegate) { drmDelegate = delegate }
    override fun setConfiguration(configuration: SdkConfiguration) { this.configuration = configuration }
    override fun contentPlayer(): AdPlayer = this

    private fun position(): Long {
        val running = if (playingSince >= 0) ((SystemClock.uptimeMillis() - playingSince) * rate).toLong() else 0L
        val p = basePositionMs + running
        return content?.takeIf { !it.isLive && it.durationMs > 0 }?.let { min(p, it.durationMs) } ?: p
    }

    private fun setState(newState: PlayerState) {
        if (newState == PlayerState.STARTED && playingSince < 0) playingSince = SystemClock.uptimeMillis()
        if (newState != PlayerState.STARTED && playingSince >= 0) { basePositionMs = position(); playingSince = -1 }
        state = newState
        main.post { stateListeners.forEach { it.onPlaybackStateChanged(newState, buffering, seeking) } }
    }

    /** Reads the current item's manifest on a worker thread; READY (or PLAYING when asked to play) once read. */
    override fun load() {
        val item = currentItem() ?: return
        error = null
        basePositionMs = playbackSettings.initialStartTimeMs.takeIf { index == 0 } ?: item.startPositionMs
        setState(PlayerState.LOADING)
        Thread {
            val read = runCatching { readManifest(item) }
            main.post {
                read.onSuccess { (meta, found) ->
                    content = meta; tracks = found; selected.clear()
                    spec.preferredSubtitleLanguage?.let { setPreferredTextLanguage(it) }
                    spec.preferredAudioLanguage?.let { setPreferredAudioLanguage(it) }
                    auxListeners.forEach { it.onItemChanged(item); it.onTracksChanged(found) }
                    setState(if (playWhenReady) PlayerState.STARTED else PlayerState.READY)
                }.onFailure {
                    error = createError(3001, "cannot read ${item.contentUrl}: ${it.message}")
                    auxListeners.forEach { l -> l.onError(error!!) }
                    setState(PlayerState.ERROR)
                }
            }
        }.start()
    }

    private fun readManifest(item: PlaylistItem): Pair<ContentMetadata, List<PlayerTrack>> {
        val uri = Uri.parse(item.contentUrl)
        fun open() = URL(item.contentUrl).openStream()
        return when (item.mediaType) {
            MediaType2.DASH -> open().use { DashManifestParser().parse(uri, it) }.let { m ->
                val found = (0 until m.periodCount).flatMap { p -> m.getPeriod(p).adaptationSets }.flatMap { set ->
                    set.representations.map { track(trackType(set.type), it.format) }
                }
                ContentMetadata(m.durationMs.takeIf { it != C.TIME_UNSET } ?: 0L, m.dynamic,
                    m.availabilityStartTimeMs.takeIf { it != C.TIME_UNSET } ?: System.currentTimeMillis(), item.contentUrl, "DASH") to found
            }
            MediaType2.HLS -> (open().use { HlsPlaylistParser().parse(uri, it) } as HlsMultivariantPlaylist).let { m ->
                val found = m.variants.map { track(PlayerTrack.Type.VIDEO, it.format) } +
                    m.audios.map { track(PlayerTrack.Type.AUDIO, it.format) } + m.subtitles.map { track(PlayerTrack.Type.TEXT, it.format) }
                ContentMetadata(0L, true, System.currentTimeMillis(), item.contentUrl, "HLS") to found
            }
            else -> open().use { it.read() }.let {
                ContentMetadata(0L, false, System.currentTimeMillis(), item.contentUrl, item.mediaType.name) to
                    listOf(PlayerTrack.videoBuilder().id("0").contentType("video/mp4").build())
            }
        }
    }

    private fun trackType(type: Int) = when (type) {
        C.TRACK_TYPE_VIDEO -> PlayerTrack.Type.VIDEO
        C.TRACK_TYPE_AUDIO -> PlayerTrack.Type.AUDIO
        C.TRACK_TYPE_TEXT -> PlayerTrack.Type.TEXT
        else -> PlayerTrack.Type.UNKNOWN
    }

    private fun track(type: PlayerTrack.Type, f: Format) = PlayerTrack.Builder(type).id(f.id ?: "").language(f.language ?: "")
        .label(f.label ?: "").bitrate(f.bitrate).contentType(f.sampleMimeType ?: f.containerMimeType ?: "")
        .roles(listOf(C.ROLE_FLAG_MAIN to TrackRole.MAIN, C.ROLE_FLAG_ALTERNATE to TrackRole.ALTERNATE,
            C.ROLE_FLAG_DESCRIBES_VIDEO to TrackRole.DESCRIBES_VIDEO, C.ROLE_FLAG_CAPTION to TrackRole.CAPTION,
            C.ROLE_FLAG_SUBTITLE to TrackRole.SUBTITLE, C.ROLE_FLAG_COMMENTARY to TrackRole.COMMENTARY)
            .filter { f.roleFlags and it.first != 0 }.map { it.second }).build()

    override fun play() {
        playWhenReady = true
        when (state) {
            PlayerState.IDLE -> load()
            PlayerState.READY, PlayerState.PAUSED -> setState(PlayerState.STARTED)
            PlayerState.ENDED -> { basePositionMs = 0; setState(PlayerState.STARTED) }
            else -> {}
        }
    }

    override fun pause() {
        playWhenReady = false
        if (state == PlayerState.STARTED) setState(PlayerState.PAUSED)
    }

    override fun stop() {
        playWhenReady = false
        basePositionMs = position()
        setState(PlayerState.IDLE)
    }

    override fun seekTo(positionMs: Long) {
        val duration = content?.durationMs ?: 0L
        val target = if (duration > 0) positionMs.coerceIn(0, duration) else max(0, positionMs)
        seeking = SeekingState.SEEKING
        if (playingSince >= 0) playingSince = SystemClock.uptimeMillis()
        basePositionMs = target
        val now = state
        main.post { stateListeners.forEach { it.onPlaybackStateChanged(now, buffering, SeekingState.SEEKING) } }
        seeking = SeekingState.NOT_SEEKING
        main.post {
            stateListeners.forEach { it.onPlaybackStateChanged(state, buffering, seeking) }
            auxListeners.forEach { it.onProgress(position(), duration) }
        }
    }

    override fun seekForward() = seekTo(position() + spec.seekIncrementMs)
    override fun seekBack() = seekTo(position() - spec.seekIncrementMs)
    override fun seekToLiveEdge() { if (isLive()) seekTo(content?.durationMs ?: position()) }
    override fun isLive() = content?.isLive ?: false
    override fun isAdPlaying() = false
    override fun playbackRate() = rate
    override fun setPlaybackRate(rate: Float) { basePositionMs = position(); if (playingSince >= 0) playingSince = SystemClock.uptimeMillis(); this.rate = rate }
    override fun setVolume(volume: Float) { this.volume = volume.coerceIn(0f, 1f) }
    override fun volume() = volume
    override fun setVideoAspect(aspect: VideoAspect) { this.aspect = aspect }
    override fun updateMediaMetadata(metadata: MediaMetadata) { mediaMetadata = metadata }
    override fun contentMetadata() = content
    override fun sendStreamTimelineEvent(event: StreamTimelineEvent, action: SuggestedAction, metadata: StreamTimelineMetadata?) {
        timeline += event to action
        when (action) {
            SuggestedAction.PAUSE -> pause()
            SuggestedAction.STOP -> stop()
            SuggestedAction.SEEK_TO_LIVE -> seekToLiveEdge()
            else -> {}
        }
    }

    override fun addItem(item: PlaylistItem) { items += item }
    override fun addItems(items: List<PlaylistItem>) { this.items += items }
    override fun removeItemAt(index: Int) { items.removeAt(index); if (index < this.index) this.index-- }
    override fun removeItems(startIndex: Int, endIndex: Int) { repeat(endIndex - startIndex + 1) { removeItemAt(startIndex) } }
    private fun moveTo(newIndex: Int) { index = newIndex; playbackSettings.setInitialStartTimeMs(0); if (state != PlayerState.IDLE) load() }
    override fun playNext() { if (hasNextItem()) moveTo(index + 1) }
    override fun playPrevious() { if (hasPreviousItem()) moveTo(index - 1) }
    override fun hasNextItem() = index + 1 < items.size
    override fun hasPreviousItem() = index > 0
    override fun currentItem() = items.getOrNull(index)
    override fun allItems(): List<PlaylistItem> = items.toList()

    private fun playable(type: PlayerTrack.Type) = tracks.filter { t ->
        t.type == type && (type != PlayerTrack.Type.VIDEO || t.bitrate <= 0 || t.bitrate in bitrates) &&
            preferredMimes[type].let { it == null || t.contentType in it }
    }
    override fun availableTrackVariants(type: PlayerTrack.Type) = playable(type).toTypedArray()
    override fun selectedTrack(type: PlayerTrack.Type) = selected[type] ?: playable(type).firstOrNull() ?: PlayerTrack.NONE_PLAYER_TRACK
    override fun setPreferredTrack(type: PlayerTrack.Type, track: PlayerTrack) {
        if (track == PlayerTrack.NONE_PLAYER_TRACK) selected.remove(type)
        else playable(type).firstOrNull { it.id == track.id }?.let { selected[type] = it }
        auxListeners.forEach { it.onTracksChanged(tracks) }
    }
    override fun preferredAudioLanguages() = playable(PlayerTrack.Type.AUDIO).map { AudioLanguage(it.language, it.role(), it.label) }.distinct()
    override fun preferredTextLanguages() = playable(PlayerTrack.Type.TEXT).map { it.language }.distinct()
    override fun setPreferredAudioLanguage(language: AudioLanguage) {
        playable(PlayerTrack.Type.AUDIO).firstOrNull { it.language == language.language && (language.role == null || it.role() == language.role) }
            ?.let { setPreferredTrack(PlayerTrack.Type.AUDIO, it) }
    }
    override fun setPreferredTextLanguage(language: String) {
        playable(PlayerTrack.Type.TEXT).firstOrNull { it.language == language }?.let { setPreferredTrack(PlayerTrack.Type.TEXT, it) }
    }
    override fun availableMimeTypes(type: PlayerTrack.Type) = tracks.filter { it.type == type }.map { it.contentType }.distinct()
    override fun setPreferredMimeTypes(type: PlayerTrack.Type, mimeTypes: Array<String>) { preferredMimes[type] = mimeTypes.toList() }
    override fun setBitrateRange(maxBitrate: Int, minBitrate: Int) { bitrates = minBitrate..maxBitrate }
    override fun setSubtitlePosition(position: Int) { subtitleSettings.position = position }

    override fun currentEpochTimeMs() = (content?.availabilityStartTimeMs ?: System.currentTimeMillis()) + position()
    override fun currentTimeInWindowMs() = position()
    override fun currentWindowDurationMs() = content?.durationMs ?: 0L
    override fun currentOffsetFromLiveEdgeMs() = if (isLive()) max(0, currentWindowDurationMs() - position()) else 0L
    override fun thumbnailUrl(positionMs: Long) = currentItem()?.metadata?.get("thumbnailURL")?.replace("\$Time\$", (positionMs / 1000).toString())

    /** What the video view shows, drawn into a bitmap (the renderer decodes no frames). */
    override suspend fun captureFrame(positionMs: Long, onFrame: (Bitmap) -> Unit) {
        val w = view.width.takeIf { it > 0 } ?: 320
        val h = view.height.takeIf { it > 0 } ?: 180
        onFrame(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) })
    }

    override fun toString() = "ContentPlayer(${currentItem()?.contentUrl}, $state)"
}
